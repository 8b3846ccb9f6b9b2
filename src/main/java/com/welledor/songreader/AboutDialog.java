/*
 * Builds an about dialog from two raw text resources: the legal text is shown as it is, while the
 * info text has its #VERSION# and #VERSION_NUMBER# placeholders filled in, is rendered as HTML and
 * is then linkified. Both texts are read through readRawText using the stored context when the
 * dialog is created. When the dialog stops, the optional listener is called with -1, -1 and null.
 */
package com.welledor.songreader;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.util.FeatureFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * just a simple dialog with about informations.
 */
public class AboutDialog extends Dialog {
    /**
     * May be null, and onStop then notifies nobody.
     */
    private FileSelectedListener listener;
    private Context context = null;

    public AboutDialog(Context context, FileSelectedListener _listener) {
        super(context);
        this.listener = _listener;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.about_dialog);
        // displays text over multiple lines
        TextView legalText = (TextView) findViewById(R.id.legal_text);
        // Legal text:
        String text = readRawText(R.raw.legal);
        legalText.setText(text);

        TextView infoText = (TextView) findViewById(R.id.info_text);
        text = readRawText(R.raw.info);
        if (FeatureFlags.isDemoMode()) {
            // #VERSION# cannot match inside #VERSION_NUMBER#, because an underscore follows
            // VERSION there, so the two replacements do not interfere. replaceAll treats its
            // replacement as regex replacement text, so a $ or \ in the string has a special
            // meaning.
            text = text.replaceAll("#VERSION#", context.getResources().getString(R.string.about_pro));
        } else {
            text = text.replaceAll("#VERSION#", context.getResources().getString(R.string.about_free));
        }
        // This resource string is the fallback that is kept when the package lookup fails.
        String versionNumber = context.getResources().getString(R.string.app_version_number);
        try {
            versionNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        text = text.replaceAll("#VERSION_NUMBER#", versionNumber);
        infoText.setText(Html.fromHtml(text));
        // Links are drawn in opaque white.
        infoText.setLinkTextColor(0xFFFFFFFF);

        // Linkify scans the rendered text for these four kinds of patterns and makes each match
        // clickable.
        int autoLink = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES;
        Linkify.addLinks(infoText, autoLink);
    }

    @Override
    public void onStop() {
        if (listener != null) {
            // Reports the close with -1, -1 and null.
            listener.onSelected(-1, -1, null);
        }
    }

    public String readRawText(int resourceId) {
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String s;

        StringBuilder text = new StringBuilder();

        try {
            while ((s = buffreader.readLine()) != null) {
                // readLine strips line endings and nothing re-adds them, so the lines are joined
                // back to back; for example, "a" and "b" give "ab".
                text.append(s);
            }
            buffreader.close();
        } catch (IOException e) {
            // A failed read returns null rather than the text read so far.
            return null;
        }
        return text.toString();
    }
}
