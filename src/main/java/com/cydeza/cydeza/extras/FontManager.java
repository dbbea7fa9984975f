package com.cydeza.cydeza.extras;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.cydeza.cydeza.CydeZaApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the Lato views their faces by asset path ("fonts/Lato-Light.ttf"). The application's
 * preloaded faces are used once they are loaded; until then a face is loaded here from the assets
 * and kept.
 */
public class FontManager {

    private static FontManager instance;
    private final AssetManager assetManager;
    private final Map<String, Typeface> fonts = new HashMap<>();

    private FontManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Every view calls this; only the first call sets the manager up.
     */
    public static void init(AssetManager assetManager) {
        if (instance == null) {
            instance = new FontManager(assetManager);
        }
    }

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * Null when the asset cannot be read as a font.
     */
    public Typeface getFont(String asset) {
        Typeface font = CydeZaApplication.getFont(asset.substring(asset.lastIndexOf('/') + 1));
        if (font == null) {
            font = fonts.get(asset);
        }
        if (font == null) {
            try {
                font = Typeface.createFromAsset(assetManager, asset);
                fonts.put(asset, font);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return font;
    }
}
