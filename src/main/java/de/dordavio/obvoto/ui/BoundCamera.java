package de.dordavio.obvoto.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * Modified orthographic camera, which is bound to a world space.
 */
public class BoundCamera extends OrthographicCamera {

    private float maxFrustumX;
    private float maxFrustumY;
    private float minFrustumX;
    private float minFrustumY;
    private float zoomBound;
    private Vector3 minWorldBounds = new Vector3(0f, 0f, 0f);
    private Vector3 maxWorldBounds = new Vector3(1f, 1f, 1f);

    /**
     * Translates the camera without checking the world bounds.
     */
    @Override
    public void translate(float x, float y) {
        super.translate(x, y);
    }

    @Override
    public void update() {
        super.update();
        //Recalc min and max bounds of frustum
        minFrustumX = frustum.planePoints[0].x;
        minFrustumY = frustum.planePoints[0].y;
        maxFrustumX = frustum.planePoints[2].x;
        maxFrustumY = frustum.planePoints[2].y;
    }

    public void translateSafe(float x, float y) {
        // The shift is clamped so the visible area stays inside the world bounds; if the view is
        // wider than the world, the minimum clamp wins.
        if (maxFrustumX + x > maxWorldBounds.x) {
            x = maxWorldBounds.x - maxFrustumX;
        }
        if (minFrustumX + x < minWorldBounds.x) {
            x = minWorldBounds.x - minFrustumX;
        }
        if (maxFrustumY + y > maxWorldBounds.y) {
            y = maxWorldBounds.y - maxFrustumY;
        }
        if (minFrustumY + y < minWorldBounds.y) {
            y = minWorldBounds.y - minFrustumY;
        }
        translate(x, y);
    }

    public void zoomSafe(float newZoom) {
        newZoom = newZoom < zoomBound ? zoomBound : newZoom;
        float oldZoom = this.zoom;
        this.zoom = newZoom;
        //Calculate how much space each axis will take after zoom is applied..
        float zoomX = this.zoom;
        float zoomY = this.zoom;
        // Dividing by the old zoom gives the view size at zoom 1, e.g. 200 wide at zoom 2 is 100.
        float normWidth = (maxFrustumX - minFrustumX) / oldZoom; //Width with a zoom of 1
        float newWidth = normWidth * this.zoom;
        if (newWidth > maxWorldBounds.x - minWorldBounds.x) {
            zoomX = (maxWorldBounds.x - minWorldBounds.x) / normWidth;
        }
        float normHeight = (maxFrustumY - minFrustumY) / oldZoom; //Height with a zoom of 1
        float newHeight = normHeight * this.zoom;
        if (newHeight > maxWorldBounds.y - minWorldBounds.y) {
            zoomY = (maxWorldBounds.y - minWorldBounds.y) / normHeight;
        }
        //Zoom will be chosen so that both, the width and the height, fit into the world.
        this.zoom = Math.min(zoomX, zoomY);
        // The frustum must be updated first, so that translateSafe works with the new edges and
        // can push the view back inside.
        update();
        translateSafe(0f, 0f);
    }

    public void setWorldBounds(BoundingBox box) {
        minWorldBounds = box.getMin(minWorldBounds);
        maxWorldBounds = box.getMax(maxWorldBounds);
    }

    public void setZoomBound(float bound) {
        // The zoom is reapplied either way, so the current view is fitted to the bounds again.
        zoomBound = bound;
        if (this.zoom < bound) {
            zoomSafe(bound);
        } else {
            zoomSafe(this.zoom);
        }
    }
}
