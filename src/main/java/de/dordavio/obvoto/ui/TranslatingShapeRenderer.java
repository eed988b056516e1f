/*
 * Adds ShapeRenderer drawing calls whose coordinates are offsets from a translation vector, so a
 * shape can be described around an origin and drawn anywhere by changing that vector.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class TranslatingShapeRenderer extends ShapeRenderer{

    public void triangle(Vector2 translate, float x1, float y1, float x2,
                         float y2, float x3, float y3) {
        triangle(translate.x + x1, translate.y + y1, translate.x + x2,
                 translate.y + y2, translate.x + x3, translate.y + y3);
    }

    public void circle(Vector2 translate, float x, float y, float r) {
        // Uses a fixed 6 segments, so circles are drawn as hexagons.
        circle(translate.x + x, translate.y + y, r, 6);
    }

    public void line(Vector2 translate, float bx, float by, float lx, float ly) {
        line(translate.x + bx, translate.y + by, translate.x + lx, translate.y
                                                                           + ly);
    }

    public void thickline(Vector2 translate, float bx, float by, float lx,
                          float ly, float w) {
        rectLine(translate.x + bx, translate.y + by, translate.x + lx,
                 translate.y + ly, 2*w);
    }
}
