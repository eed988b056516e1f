/*
 * Draws one hexagonal map cell for a node and animates it flying into place. The constructor
 * precomputes the corner offsets, the link end points and the home position from the node's axial
 * coordinates. It also builds a Bezier path from a random far point through a random near point to
 * that home. Each frame, modifyAndSelect must run first: it moves drawingPosition along the path
 * and sets isSelectedForRendering. After that, renderFilledAreas and renderLines draw relative to
 * drawingPosition. renderLines reuses the visibility last computed by renderFilledAreas, and every
 * display color is blended from C_VOID toward its full color by that visibility.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import de.dordavio.obvoto.model.Coord;
import de.dordavio.obvoto.model.ILink;
import de.dordavio.obvoto.model.INode;

import java.util.Random;

public class Comb {
    // Constants for calculation
    private static final float COS60 = 0.5f;
    /**
     * Distance from center to corner before shrinking; it also sets the grid spacing, 1.5 * 50 =
     * 75 between columns and 2 * 50 * SIN60 ≈ 86.6 between rows.
     */
    public static final float OUTER_RADIUS = 50.0f;
    /**
     * About 0.866; together with the factor 0.5 it gives the corner coordinates of a hexagon whose
     * first corner lies on the +x axis.
     */
    private static final float SIN60 = (float) (Math.sqrt(3.0) / 2.0);
    // colors
    private static final Color C_GROUND_ZERO = new Color(0.68627450978f, 0.86274509803f, 0.39215686274f, 1.0f);
    private static final Color C_GROUND_TOP = new Color(0.78431372549f, 0.68627450978f, 0.39215686274f, 1.0f); // some brown
    /**
     * Sea colors are the blend ends for depths 0 to 1, taken from negative heights.
     */
    public static final Color C_SEA_ZERO = new Color(0.27450980392f, 0.51764705882f, 0.78431372549f, 1.0f);
    public static final Color C_SEA_BOTTOM = new Color(0.11764705882f, 0.25490196078f, 0.72549019607f, 1.0f);
    /**
     * Color at zero visibility, also used for the dark channels drawn along active links.
     */
    public static final Color C_VOID = new Color(0.11764705882f, 0.11764705882f, 0.11764705882f, 1.0f);
    /**
     * Shared by every Comb and seeded from the clock, so the fly-in paths differ between runs.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private boolean isSelectedForRendering; // Set on every modifyAndSelect() call
    private Array<ILink> list;
    /**
     * Party circle scale from the node's fill, kept so the link lines in the same render call
     * start on the circle's edge.
     */
    private float rfill;
    /**
     * Written by renderFilledAreas and read by renderLines, so renderLines uses the value from the
     * last fill pass.
     */
    private float visibility;
    private Color terrainColor = new Color();
    private Color terrainDisplayColor = new Color();
    private Color partyColor = new Color();
    private Color partyDisplayColor = new Color();
    private Color sourceDisplayColor = new Color();
    /**
     * Cache key for setTerrainColor; -1000 differs from ordinary heights, so the first call
     * computes the color.
     */
    private float terrainHeight = -1000.0f;
    private final INode node;
    private float outerRadius;
    private float radius;
    private float selectedRadius;
    /**
     * Six corners as x,y pairs, counterclockwise from 0 degrees in steps of 60; selectedVertices
     * has the same layout at the smaller radius.
     */
    private float[] vertices;
    private float[] selectedVertices;
    /**
     * Link end points indexed by [dx + 1][dz + 1]; only six entries are set, and the rest stay 0
     * from array creation.
     */
    private float[][] normalsx;
    private float[][] normalsy;
    private float posX;
    private float posY;
    /**
     * Fixed home of the cell; drawingPosition is the animated position that rendering actually
     * uses.
     */
    private Vector2 position;
    private Modifier modifier;
    private Vector2 drawingPosition;

    // ---------------------------------------------------------------------------------------------
    public Vector2 getPosition() {
        return position;
    }

    // ----------------------------------------------------------------------------
    public Comb(INode iNode) {
        this.node = iNode;
        // Node, Radius and Coordinates
        this.outerRadius = OUTER_RADIUS;
        // With 50 this gives radius 48.5 (a 1.5-unit gap to each neighbour) and selectedRadius 40
        // for the inner hexagon drawn on selection.
        this.radius = this.outerRadius * 0.97f; // Make a little smaller, so you can see the borders
        this.selectedRadius = this.outerRadius * 0.8f;
        // Corner k sits at angle 60*k degrees; for radius 48.5 the second corner is (24.25, 42.0).
        this.vertices = new float[12];
        // !Watch out, that we are here using y as our vertical axis
        vertices[0] = radius;
        vertices[1] = 0;
        vertices[2] = radius * 0.5f;
        vertices[3] = radius * Comb.SIN60;
        vertices[4] = -radius * 0.5f;
        vertices[5] = radius * Comb.SIN60;
        vertices[6] = -radius;
        vertices[7] = 0;
        vertices[8] = -radius * 0.5f;
        vertices[9] = -radius * Comb.SIN60;
        vertices[10] = radius * 0.5f;
        vertices[11] = -radius * Comb.SIN60;
        selectedVertices = new float[12];
        selectedVertices[0] = selectedRadius;
        selectedVertices[1] = 0;
        selectedVertices[2] = selectedRadius * 0.5f;
        selectedVertices[3] = selectedRadius * SIN60;
        selectedVertices[4] = -selectedRadius * 0.5f;
        selectedVertices[5] = selectedRadius * SIN60;
        selectedVertices[6] = -selectedRadius;
        selectedVertices[7] = 0;
        selectedVertices[8] = -selectedRadius * 0.5f;
        selectedVertices[9] = -selectedRadius * SIN60;
        selectedVertices[10] = selectedRadius * 0.5f;
        selectedVertices[11] = -selectedRadius * SIN60;
        // Link end points, indexed by [dx + 1][dz + 1]
        this.normalsx = new float[3][3];
        this.normalsy = new float[3][3];
        normalsx[1][0] = 0;
        normalsy[1][0] = this.radius * 0.8f;
        normalsx[1][2] = 0;
        normalsy[1][2] = -this.radius * 0.8f;
        normalsx[2][0] = this.radius * Comb.SIN60 * 0.8f;
        normalsy[2][0] = this.radius * 0.5f * 0.8f;
        normalsx[0][2] = -this.radius * Comb.SIN60 * 0.8f;
        normalsy[0][2] = -this.radius * 0.5f * 0.8f;
        normalsx[0][1] = -this.radius * Comb.SIN60 * 0.8f;
        normalsy[0][1] = this.radius * 0.5f * 0.8f;
        normalsx[2][1] = this.radius * Comb.SIN60 * 0.8f;
        normalsy[2][1] = -this.radius * 0.5f * 0.8f;
        // Offset layout: posX = x * 75 and posY = y * 86.6, and odd columns drop by half a row.
        // For example, x = 1, y = 2 gives (75, 173.2 + 43.3 = 216.5).
        int nx = this.node.getX();
        int nz = this.node.getZ();
        int x = Coord.axialToOffsetX(nx, nz);
        int y = Coord.axialToOffsetY(nx, nz);
        this.posX = x * 1.5f * outerRadius;
        this.posY = y * 2 * outerRadius * SIN60;
        if ((x & 1) != 0) {
            this.posY += outerRadius * SIN60;
        }

        this.position = new Vector2(posX, posY);
        // ---------------------------------------------
        // Create a modifier with 2 waypoints (already brings randomness)
        Vector2 translate = new Vector2(posX, posY);
        Vector2[] vectors = new Vector2[3];

        float farX = posX + (random.nextBoolean() ? 1 : -1) * (1000f + 2000f * random.nextFloat());
        float farY = (random.nextBoolean() ? 1 : -1) * (1000f + 2000f * random.nextFloat()) + posY;
        vectors[0] = new Vector2(farX, farY);
        float nearX = posX + (random.nextBoolean() ? 1 : -1) * (250f + 500f * random.nextFloat());
        float nearY = (random.nextBoolean() ? 1 : -1) * (250f + 500f * random.nextFloat()) + posY;
        vectors[1] = new Vector2(nearX, nearY);
        vectors[2] = translate;
        this.modifier = new BezierModifier(vectors);
        // The drawing position starts at the modifier's position for time 0; reset then gets a
        // random value between 1 and 4.
        this.drawingPosition = modifier.getPosition(0.0f);
        modifier.reset(1.0f + 3.0f * random.nextFloat());
        this.node.resetVisibility();
    }

    // ----------------------------------------------------------------------------
    private void setTerrainColor(int party) {
        // Recomputes only when the height changed; a negative height blends by its depth, so -0.5
        // gives the color halfway between C_SEA_ZERO and C_SEA_BOTTOM.
        float height = this.node.getHeight();
        if (height != this.terrainHeight) { // Only update if necessary
            if (height < 0) {
                Comb.blend(this.terrainColor, -height, C_SEA_ZERO, C_SEA_BOTTOM);
            } else {
                Comb.blend(this.terrainColor, height, C_GROUND_ZERO, C_GROUND_TOP);
            }
            this.terrainHeight = height;
        }
    }

    // ----------------------------------------------------------------------------
    /**
     * Blend colors for value
     *
     * @param blended The blended color will be returned here
     * @param value The value between 0.0 and 1.0
     * @param start Start discrete color range
     * @param end End discrete color range
     */
    private static void blend(Color blended, float value, Color start, Color end) {
        // Clamping keeps out-of-range inputs at the end colors; for example, 1.5 yields end and
        // -0.2 yields start.
        if (value < 0.0f) value = 0.0f;
        if (value > 1.0f) value = 1.0f;

        // Result goes into the caller's Color, so shared constants passed as start or end are only
        // read.
        blended.r = start.r + (end.r - start.r) * value;
        blended.g = start.g + (end.g - start.g) * value;
        blended.b = start.b + (end.b - start.b) * value;
        blended.a = start.a + (end.a - start.a) * value;
    }

    // -------------------------------------------------------------------------------------------------
    public float getDistance2(int x, int y) {
        // Squared distance from the home position, not the animated one, so callers can compare
        // distances without a square root.
        return (this.posX - x) * (this.posX - x) + (this.posY - y) * (this.posY - y);
    }

    // -------------------------------------------------------------------------------------------------
    public INode getNode() {
        return node;
    }

    // -------------------------------------------------------------------------------------------------
    public void modifyAndSelect(float deltaTime, float minX, float minY, float maxX, float maxY) {
        // Bounding-square test: the cell counts as selected if a square of half-size outerRadius
        // around drawingPosition overlaps the rectangle at all.
        drawingPosition = modifier.getPosition(deltaTime);
        // See if it's in the selected area
        if (drawingPosition.x + this.outerRadius < minX ||
                drawingPosition.x - this.outerRadius > maxX ||
                drawingPosition.y + this.outerRadius < minY ||
                drawingPosition.y - this.outerRadius > maxY) {

            isSelectedForRendering = false;
        } else {

            isSelectedForRendering = true;
        }
    }

    // -------------------------------------------------------------------------------------------------
    public void renderFilledAreas(float deltaTime, TranslatingShapeRenderer translatingRenderer, FieldRenderingOptions options, Details details) {

        // Cells outside the last selection rectangle draw nothing and leave visibility unchanged.
        if (isSelectedForRendering) {
            // Draw knot filling
            setTerrainColor(options.party);

            // In an open match everything is fully visible, whatever the party.
            if (options.openMatch) {
                visibility = 1f;
            } else {
                visibility = this.node.visibility(options.party);
            }

            // Battle highlighting -------------------------------------------------------------------
            if (this.node.getBattles() > 0) {
                blend(terrainDisplayColor, visibility, C_VOID, Color.BLACK);
            } else {
                blend(terrainDisplayColor, visibility, C_VOID, terrainColor);
            }
            // ---------------------------------------------------------------------------------------
            if (this.node.isSelected()) {
                translatingRenderer.setColor(Color.ORANGE);
                fillTriangles(translatingRenderer, details, vertices);

                translatingRenderer.setColor(terrainDisplayColor);
                fillTriangles(translatingRenderer, details, selectedVertices);
            } else {
                translatingRenderer.setColor(terrainDisplayColor);
                fillTriangles(translatingRenderer, details, vertices);
            }
            // Draw party filling --------------------------------------------------------------------
            switch (this.node.getParty()) {
                case 0:
                    partyColor = Color.BLACK;
                    break;
                case 1:
                    partyColor = Color.RED;
                    break;
                case 2:
                    partyColor = Color.YELLOW;
                    break;
                case 3:
                    partyColor = Color.MAGENTA;
                    break;
                case 4:
                    partyColor = Color.CYAN;
                    break;
                case 5:
                    partyColor = Color.GREEN;
                    break;
                case 6:
                    partyColor = Color.ORANGE;
                    break;
                case 7:
                    partyColor = Color.PURPLE;
                    break;
                case 8:
                    partyColor = Color.WHITE;
                    break;
                default:
                    partyColor = Color.DARK_GRAY;
                    break; // Other party
            }
            blend(partyDisplayColor, visibility, C_VOID, partyColor);
            translatingRenderer.setColor(partyDisplayColor);
            // ---------------------------------------------------------------------------------------
            // Party circle radius depends on the fill of the node
            this.rfill = 0.9f * (float) Math.sqrt(this.node.getFill());
            translatingRenderer.circle(drawingPosition, 0, 0, this.radius * this.rfill * Comb.SIN60);
            // ---------------------------------------------------------------------------------------
            // Draw active links in party color
            list = this.node.getLinks();
            for (ILink link : list) {
                if (link.isActive()) {

                    float lx = this.normalsx[link.getDx() + 1][link.getDz() + 1];
                    float ly = this.normalsy[link.getDx() + 1][link.getDz() + 1];
                    float bx = this.normalsx[link.getDx() + 1][link.getDz() + 1] * this.rfill;
                    float by = this.normalsy[link.getDx() + 1][link.getDz() + 1] * this.rfill;
                    translatingRenderer.thickline(drawingPosition, bx, by, lx, ly, options.weightedLinks ? (1.0f + 2.0f * link.getWeight()) : 1.0f);
                }
            }
            // ---------------------------------------------------------------------------------------
            // Draw voids from the center towards the links
            translatingRenderer.setColor(Comb.C_VOID);
            for (ILink link : list) {
                if (link.isActive()) {
                    float bx = this.normalsx[link.getDx() + 1][link.getDz() + 1] * this.rfill;
                    float by = this.normalsy[link.getDx() + 1][link.getDz() + 1] * this.rfill;
                    translatingRenderer.thickline(drawingPosition, 0, 0, bx, by, options.weightedLinks ? (2.0f * link.getWeight() + 1.0f) : 1.0f);
                }
            }
        }
    }

    private void fillTriangles(TranslatingShapeRenderer translatingRenderer, Details details, float[] vertices) {
        // Low detail draws two overlapping triangles on corners 0, 2, 4 and 1, 3, 5; their
        // star-shaped union leaves six small wedges at the edges unfilled. Medium and high detail
        // both take the six-triangle fan.
        if (details == Details.DETAILS_LOW) {
            // Fill two triangles with alternating corners
            translatingRenderer.triangle(drawingPosition, vertices[0], vertices[1], vertices[4], vertices[5], vertices[8], vertices[9]);
            translatingRenderer.triangle(drawingPosition, vertices[2], vertices[3], vertices[6], vertices[7], vertices[10], vertices[11]);
        } else {
            // Default to 6 triangles
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[0], vertices[1], vertices[2], vertices[3]);
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[2], vertices[3], vertices[4], vertices[5]);
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[4], vertices[5], vertices[6], vertices[7]);
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[6], vertices[7], vertices[8], vertices[9]);
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[8], vertices[9], vertices[10], vertices[11]);
            translatingRenderer.triangle(drawingPosition, 0, 0, vertices[10], vertices[11], vertices[0], vertices[1]);
        }
    }

    // -------------------------------------------------------------------------------------------------
    public void renderLines(float deltaTime, TranslatingShapeRenderer translatingRenderer, FieldRenderingOptions options, Details details) {

        // Draw source marker on center if available
        translatingRenderer.setColor(this.partyDisplayColor);
        if (isSelectedForRendering && this.node.isSource()) {

            if (this.node.getBattles() > 0) {
                blend(this.sourceDisplayColor, visibility, C_VOID, Color.WHITE);
            } else {
                blend(this.sourceDisplayColor, visibility, C_VOID, Color.BLACK);
            }
            translatingRenderer.setColor(this.sourceDisplayColor);
            translatingRenderer.circle(drawingPosition, 0, 0, this.radius * Comb.SIN60 * 1.0f);
        }
    }

    // -------------------------------------------------------------------------------------------------
    public float getPosX() {
        // Animated drawing position, which differs from getPosition until the fly-in ends.
        return drawingPosition.x;
    }

    // -------------------------------------------------------------------------------------------------
    public float getPosY() {
        return drawingPosition.y;
    }

    /**
     * Only DETAILS_LOW changes the drawing; the other two values give the same six-triangle fill.
     */
    enum Details {
        DETAILS_MEDIUM,
        DETAILS_HIGH,
        DETAILS_LOW
    }
}
