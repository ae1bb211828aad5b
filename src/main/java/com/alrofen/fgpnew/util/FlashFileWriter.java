/*
 * Writes an HTML page that embeds a given .swf address into app-specific external storage and
 * returns its path, or null when that storage is missing or the write fails. Each call overwrites
 * the same flash_loader.html, so only the latest address is kept.
 */
package com.alrofen.fgpnew.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FlashFileWriter {

    // The player fills the window; zoomIn/zoomOut scale it, fullScreen fits it to the window again
    private static final String LOADER = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
            + "<style>html,body{margin:0;height:100%;background:#000;overflow:auto}"
            + "embed{display:block;margin:auto;width:100%;height:100%}</style><script>"
            + "var scale=1;"
            + "function fit(){var p=document.getElementById('player');"
            + "p.style.width=p.style.height=(scale*100)+'%';return p;}"
            + "function zoomIn(){scale+=0.1;fit();}"
            + "function zoomOut(){if(scale>0.2){scale-=0.1;}fit();}"
            + "function fullScreen(){scale=1;var p=fit();if(p.requestFullscreen){p.requestFullscreen();}}"
            + "</script></head><body><embed id=\"player\" type=\"application/x-shockwave-flash\""
            + " src=\"{src}\" quality=\"{quality}\" allowfullscreen=\"true\"></body></html>";

    public static String writeLoader(Context context, String url) {
        // The quality comes from the env preferences and is low when unset.
        String quality = context.getSharedPreferences("env", Context.MODE_PRIVATE).getString("quality", "low");
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is not available.
        if (dir == null) {
            return null;
        }
        File loader = new File(dir, "flash_loader.html");
        // Both values are escaped for a double-quoted attribute before they replace their
        // placeholders.
        String page = LOADER.replace("{src}", attribute(url)).replace("{quality}", attribute(quality));
        try (OutputStream out = new FileOutputStream(loader)) {
            out.write(page.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.log("FlashFileWriter", e.toString());
            return null;
        }
        return loader.getAbsolutePath();
    }

    private static String attribute(String value) {
        // & must go first, or the & of each new &quot; would be escaped again: a"b becomes
        // a&quot;b, not a&amp;quot;b.
        return value.replace("&", "&amp;").replace("\"", "&quot;");
    }
}
