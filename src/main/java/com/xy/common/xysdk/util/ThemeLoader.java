/*
 * Loads UI theme values from a JSON asset into the static fields of XYTheme. loadTheme first
 * points AssetImageLoader.assetDir at the theme's asset folder. It then reads that folder's
 * XYTheme file through readAssetFile and copies each colour string and integer size. Because the
 * directory is switched before parsing, it changes even when the file is missing or invalid.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.AssetImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeLoader {

    private static String TAG = ThemeLoader.class.getSimpleName();

    public static void loadTheme(Context context, String theme) {

        // An empty or null theme selects "xy3default/"; any other name becomes "<theme>/". For
        // example, "blue" makes the file read "blue/XYTheme".
        if (TextUtils.isEmpty(theme)) {
            AssetImageLoader.assetDir = "xy3default/";
        } else {
            AssetImageLoader.assetDir = theme + "/";
        }

        String json = readAssetFile(context, AssetImageLoader.assetDir + "XYTheme");

        try {
            // A missing asset yields "", this constructor throws, and every XYTheme field keeps
            // its previous value.
            JSONObject obj = new JSONObject(json);

            // Every key is required, because getString and getInt throw on a missing key. The
            // catch then leaves the fields assigned so far with their new values and all later
            // fields with their old ones. getInt also accepts numeric strings such as "12".
            XYTheme.transparent = obj.getString("transparent");
            XYTheme.mainColor = obj.getString("mainColor");
            XYTheme.tipDialogColor = obj.getString("tipDialogColor");
            XYTheme.floatBacKColor = obj.getString("floatBacKColor");
            XYTheme.primaryColor = obj.getString("primaryColor");
            XYTheme.secondaryColor = obj.getString("secondaryColor");
            XYTheme.supportColor = obj.getString("supportColor");
            XYTheme.backgroundColor = obj.getString("backgroundColor");
            XYTheme.selectorbackgroundColor = obj.getString("selectorbackgroundColor");
            XYTheme.buttonColor = obj.getString("buttonColor");
            XYTheme.titleColor = obj.getString("titleColor");
            XYTheme.lowLevelColor = obj.getString("lowLevelColor");
            XYTheme.middleLevelColor = obj.getString("middleLevelColor");
            XYTheme.highLevelColor = obj.getString("highLevelColor");
            XYTheme.highlightColor = obj.getString("highlightColor");
            XYTheme.highlightTextColor = obj.getString("highlightTextColor");
            XYTheme.theDividerColor = obj.getString("theDividerColor");
            XYTheme.enterTextColor = obj.getString("enterTextColor");
            XYTheme.thematicAuxiliaryColor = obj.getString("thematicAuxiliaryColor");
            XYTheme.uidbgColor = obj.getString("uidbgColor");


            XYTheme.loginTipSize = obj.getInt("loginTipSize");
            XYTheme.accountSize = obj.getInt("accountSize");
            XYTheme.buttonSize = obj.getInt("buttonSize");
            XYTheme.giftSize = obj.getInt("giftSize");
            XYTheme.buttonWidth = obj.getInt("buttonWidth");
            XYTheme.buttonHeight = obj.getInt("buttonHeight");
            XYTheme.buttonRadius = obj.getInt("buttonRadius");
            XYTheme.payWidth = obj.getInt("payWidth");
            XYTheme.payHeight = obj.getInt("payHeight");
            XYTheme.payRadius = obj.getInt("payRadius");
            XYTheme.giftWidth = obj.getInt("giftWidth");
            XYTheme.giftHeight = obj.getInt("giftHeight");
            XYTheme.verifyWidth = obj.getInt("verifyWidth");
            XYTheme.verifyHeight = obj.getInt("verifyHeight");
            XYTheme.titleHeight = obj.getInt("titleHeight");
            XYTheme.UIWidth = obj.getInt("UIWidth");
            XYTheme.UIHeight = obj.getInt("UIHeight");
            XYTheme.UIRadius = obj.getInt("UIRadius");
            XYTheme.dialogWidth = obj.getInt("dialogWidth");
            XYTheme.dialogHeight = obj.getInt("dialogHeight");
            XYTheme.systemWidth = obj.getInt("systemWidth");
            XYTheme.systemHeight = obj.getInt("systemHeight");
            XYTheme.inputWidth = obj.getInt("inputWidth");
            XYTheme.inputHeight = obj.getInt("inputHeight");
            XYTheme.inputRadius = obj.getInt("inputRadius");
            XYTheme.floatRadioMoreThan4 = obj.getInt("floatRadioMoreThan4");
            XYTheme.floatRadioLessThan4 = obj.getInt("floatRadioLessThan4");
            XYTheme.bigdialogbackgroundColorWidth = obj.getInt("bigdialogbackgroundColorWidth");
            XYTheme.bigdialogbackgroundColorHeight = obj.getInt("bigdialogbackgroundColorHeight");
            XYTheme.littledialogbackgroundColorWidth = obj.getInt("littledialogbackgroundColorWidth");
            XYTheme.littledialogbackgroundColorHeight = obj.getInt("littledialogbackgroundColorHeight");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the asset's lines concatenated, or "" when the asset cannot be opened. A failure
     * partway through reading keeps the text read so far.
     */
    public static String readAssetFile(Context context, String fileName) {

        String text = "";

        try {
            InputStream is = context.getAssets().open(fileName);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String line = reader.readLine();
            while (line != null) {
                text += line;
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // readLine already drops line breaks. This step then deletes the two-character sequences
        // "/n", "/r" and "/t" and every space, including spaces inside JSON string values; for
        // example, "#FF 00 00" becomes "#FF0000".
        text = text.replace("/n", "").replace("/r", "").replace(" ", "").replace("/t", "");

        return text;
    }


}
