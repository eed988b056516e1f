/*
 * Builds the menu Skin on the first request, using the screen size at that moment, and returns the
 * same instance until reset clears it. Sizes come from two geometry objects given as percentages
 * of the screen. The text height sets both fonts, and the button and label sizes set plain white
 * background textures that the styles tint through newDrawable. After reset, the next call reads
 * the screen size again and builds a new skin.
 */
package de.dordavio.obvoto.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Singleton for skin
 */
public class SkinFactory {
    private static SkinFactory instance;
    private int width, height;
    private Skin menuScreenSkin;

    private SkinFactory() {
    }

    /**
     * Created on the first call; the constructor is private, so this is the only way to obtain an
     * instance.
     */
    public static SkinFactory getInstance() {
        if (instance == null) {
            instance = new SkinFactory();
        }

        return instance;
    }

    public Skin getMenuScreenSkin() {
        // create skin lazily at first use
        if (menuScreenSkin == null) {
            width = Gdx.graphics.getWidth();
            height = Gdx.graphics.getHeight();
            Skin skin = new Skin();

            // just add our own geometry objects
            MenuGeometry geometry = new MenuGeometry();
            skin.add("menu", geometry, Geometry.class);

            LabelGeometry lgeometry = new LabelGeometry();
            skin.add("label", lgeometry, Geometry.class);

            // store the fonts, which come from the FontFactory
            BitmapFont bfont = FontFactory.getInstance().createFont(geometry.textHeightPercentage * height / 100, false, false);
            // Both fonts are created with the same size and differ only in the third flag; the
            // button style uses black and the label style uses white.
            skin.add("black", bfont);

            BitmapFont wfont = FontFactory.getInstance().createFont(geometry.textHeightPercentage * height / 100, false, true);
            skin.add("white", wfont);

            // Integer math multiplies before dividing, so percentages keep their precision. For
            // example, 40 percent of a 1280 pixel width gives 40*1280/100 = 512, while dividing
            // first would give 0.
            Pixmap pixmap = new Pixmap(geometry.buttonWidthPercentage * width / 100, geometry.buttonHeightPercentage * height / 100, Pixmap.Format.RGB888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            // A plain white texture is kept so newDrawable can tint it to any colour. The Pixmap
            // is needed only to fill the texture, so it is disposed right away.
            skin.add("menubackground", new Texture(pixmap));
            pixmap.dispose();

            // Store the default styles for UI elements, like buttons
            TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.up = skin.newDrawable("menubackground", Color.GRAY);
            textButtonStyle.down = skin.newDrawable("menubackground", Color.DARK_GRAY);
            textButtonStyle.checked = skin.newDrawable("menubackground", Color.DARK_GRAY);
            textButtonStyle.over = skin.newDrawable("menubackground", Color.LIGHT_GRAY);
            textButtonStyle.font = skin.getFont("black");
            // Registered under the name default, so TextButtons built from this skin without a
            // style name use it.
            skin.add("default", textButtonStyle);

            // ### label

            Pixmap lpixmap = new Pixmap(lgeometry.buttonWidthPercentage * width / 100, lgeometry.buttonHeightPercentage * height / 100, Pixmap.Format.RGB888);
            lpixmap.setColor(Color.WHITE);
            lpixmap.fill();
            skin.add("labelbackground", new Texture(lpixmap));
            lpixmap.dispose();

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = skin.getFont("white");
            labelStyle.background = skin.newDrawable("labelbackground", Color.DARK_GRAY);
            // The name default is reused for a different style class; Skin keys resources by name
            // and type, so both styles coexist.
            skin.add("default", labelStyle);

            menuScreenSkin = skin;
        }
        return menuScreenSkin;
    }

    public void reset() {
        menuScreenSkin = null;
    }
}
