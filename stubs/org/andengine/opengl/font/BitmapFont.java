// Stand-in for AndEngine's BitmapFont: reads a BMFont text file for the line height and each character's advance.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.util.SparseIntArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

public class BitmapFont implements IFont {
    private static final Pattern VALUE = Pattern.compile("(\\w+)=(-?\\d+)");
    private final SparseIntArray advances = new SparseIntArray();
    private float lineHeight;

    public BitmapFont(TextureManager manager, AssetManager assets, String path) { this(manager, assets, path, null); }

    public BitmapFont(TextureManager manager, AssetManager assets, String path, TextureOptions options) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(path), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                Matcher m = VALUE.matcher(line);
                int id = -1;
                while (m.find()) {
                    if (m.group(1).equals("lineHeight")) lineHeight = Integer.parseInt(m.group(2));
                    else if (m.group(1).equals("id") && line.startsWith("char ")) id = Integer.parseInt(m.group(2));
                    else if (m.group(1).equals("xadvance") && id >= 0) advances.put(id, Integer.parseInt(m.group(2)));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read font " + path, e);
        }
    }

    public float measureText(CharSequence line) {
        float width = 0;
        // Sums xadvance values only, with no kerning; a character missing from the file adds 0,
        // whereas AndEngine's throws LetterNotFoundException.
        for (int i = 0; i < line.length(); i++) width += advances.get(line.charAt(i));
        return width;
    }

    public float getLineHeight() { return lineHeight; }

    /**
     * Uploads no page texture here.
     */
    public void load() { }
}
