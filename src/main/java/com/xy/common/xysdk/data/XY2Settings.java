/*
 * Gson model of the settings reply: mostly string fields, two string lists and one int. Three
 * risk-control fields are routed through RawJsonAdapter, and the rest use Gson's default mapping.
 * A key missing from the JSON leaves its field null, or 0 for realnamerules. Java names equal
 * their JSON keys except public_show, which is read from publicity_show.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.xy.common.xysdk.RawJsonAdapter;

import java.util.List;

public class XY2Settings {

    @SerializedName("adPic")
    public String adPic;
    @SerializedName("alipay_angle_mark")
    public String alipay_angle_mark;
    @SerializedName("alipay_guide_title")
    public String alipay_guide_title;
    /**
     * Flag-like values such as autologin, ball_show and notice_show are strings, so comparisons
     * must match the exact text the server sends.
     */
    @SerializedName("autologin")
    public String autologin;
    @SerializedName("ball_show")
    public String ball_show;
    @SerializedName("cancel_account_url")
    public String cancel_account_url;
    @SerializedName("cashier_type")
    public String cashier_type;
    @SerializedName("config_id")
    public String config_id;
    @SerializedName("fcmurl")
    public String fcmurl;
    @SerializedName("floatIconSet")
    public String floatIconSet;
    @SerializedName("game_age_notice")
    public String game_age_notice;
    @SerializedName("guideUrl")
    public String guideUrl;
    @SerializedName("logoIconSet")
    public String logoIconSet;
    @SerializedName("newnoticeUrl")
    public String newnoticeUrl;
    @SerializedName("nonage_limit_login")
    public String nonage_limit_login;
    @SerializedName("nonage_limit_pay")
    public String nonage_limit_pay;
    @SerializedName("notice_content")
    public String notice_content;
    @SerializedName("notice_show")
    public String notice_show;
    @SerializedName("notice_style")
    public String notice_style;
    @SerializedName("notice_url")
    public String notice_url;
    @SerializedName("pay_recommend_type")
    public String pay_recommend_type;
    @SerializedName("pay_smz")
    public String pay_smz;
    @SerializedName("pay_type_show_sort")
    public String pay_type_show_sort;
    @SerializedName("privacyUpdateUrl")
    public String privacyUpdateUrl;
    @SerializedName("privacyUrl")
    public String privacyUrl;
    /**
     * The Java name differs from the key: only publicity_show is mapped, so a JSON key spelled
     * public_show would be ignored.
     */
    @SerializedName("publicity_show")
    public String public_show;
    @SerializedName("realname_auth_close_icon")
    public String realname_auth_close_icon;
    @SerializedName("realname_auth_confirm_icon")

    public String realname_auth_confirm_icon;
    @SerializedName("realname_auth_content")
    public String realname_auth_content;
    @SerializedName("realname_auth_font_color")
    public String realname_auth_font_color;
    @SerializedName("realname_auth_icon")
    public String realname_auth_icon;
    @SerializedName("realname_auth_input_icon")
    public String realname_auth_input_icon;
    @SerializedName("risk_control_app_ext")
    @JsonAdapter(RawJsonAdapter.class)
    public String risk_control_app_ext;
    @SerializedName("risk_control_ext")
    @JsonAdapter(RawJsonAdapter.class)
    public String risk_control_ext;
    /**
     * risk_control_plat uses plain string mapping, unlike the adapted fields around it. A number
     * or boolean in the JSON is read as its text, while an object or array value makes Gson throw
     * a JsonSyntaxException.
     */
    @SerializedName("risk_control_plat")
    public String risk_control_plat;
    @SerializedName("risk_control_select")
    @JsonAdapter(RawJsonAdapter.class)
    public String risk_control_select;
    @SerializedName("risk_control_status")
    public String risk_control_status;
    @SerializedName("sdk_reg_fk")
    public String sdk_reg_fk;
    @SerializedName("serviceUrl")
    public String serviceUrl;//用户协议
    @SerializedName("typrivacyUrl")
    public String typrivacyUrl;
    @SerializedName("vAppResetPwd")
    public String vAppResetPwd;
    @SerializedName("wchat_guide_title")
    public String wchat_guide_title;
    @SerializedName("wechat_angle_mark")
    public String wechat_angle_mark;
    /**
     * A String field that shares its name with the XYTheme class. It only holds the text from the
     * JSON, and assigning it does not by itself change the static values in XYTheme.
     */
    @SerializedName("XYTheme")
    public String XYTheme;
    @SerializedName("agreementUrl")
    public String agreementUrl;//用户注册协议
    @SerializedName("agreementVersion")
    public String agreementVersion;
    @SerializedName("agreementSet")
    public String agreementSet;

    /**
     * floatSwitchSet and trigger are List<String> filled by Gson. A missing key leaves them null,
     * so check for null before iterating.
     */
    @SerializedName("floatSwitchSet")
    public List<String> floatSwitchSet ;

    @SerializedName("trigger")
    public List<String> trigger;

    /**
     * The real-name rule of paying with pay_smz "3" (0 none, 1 a reminder, 2 required) and the
     * reminder's text; StringUtils.realnamerules and realnameremindcopywriter take them for the
     * pay's real-name screens.
     */
    @SerializedName("realnamerules")
    public int realnamerules;
    @SerializedName("realnameremindcopywriter")
    public String realnameremindcopywriter;


}
