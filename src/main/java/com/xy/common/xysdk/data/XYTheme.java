/*
 * UI defaults held in public static mutable fields: color strings and sizes. Any code may reassign
 * them, and every later read in the process sees the new value until it is set again.
 */
package com.xy.common.xysdk.data;

public class XYTheme {
    // 默认
    public static String mainColor = "#ff5d13";//主色调
    public static String thematicAuxiliaryColor = "#fdb697";//辅助色调
    public static String highlightColor = "#7ff4ff";//高亮主题色调
    public static String primaryColor = "#333333";//公文主体内容，标题，标签名称文字样式
    public static String secondaryColor = "#666666";//正文主体内容
    public static String buttonColor = "#ffffff";//按钮
    public static String highlightTextColor = "#5eb2f8";//次要跳转按钮
    public static String enterTextColor = "#76bdfa";//进入游戏文字颜色
    public static String tipDialogColor = "#b3000000";//提示框字体颜色
    public static String floatBacKColor = "#b3544838";//悬浮窗金刚内背景颜色
    public static String theDividerColor = "#3a4c6e";//分割线颜色
    public static String titleColor = "#ffffff";//标题文字部分
    public static String highLevelColor = "#1589ff";//等级高光色
    public static String middleLevelColor = "#6babef";//等级高光色
    public static String lowLevelColor = "#a3d1ff";//等级普通色
    public static String transparent = "#00000000";//透明
    public static String supportColor = "#777777";//副色调
    public static String selectorbackgroundColor = "#FFFAF7";//选择框背景颜色
    public static String backgroundColor = "#ffffff";
    public static String uidbgColor = "#f4f5fa";
    //布局UI修改
    public static int titleHeight = 30;//标题DP
    public static int buttonWidth = 142;//按钮宽度DP
    public static int buttonHeight = 34;//按钮高度DP
    public static int buttonRadius = 10;//按钮边角弧度
    public static int UIWidth = 345;//总UI宽度
    public static int UIHeight = 290;//总UI高度
    public static int UIRadius = 10;//总UI弧度
    public static int verifyWidth = 44;//校验码宽度
    public static int verifyHeight = 27;//校验码高度
    public static int inputRadius = 5;//输入框弧度
    public static int inputWidth = 260;//输入框宽度
    public static int inputHeight = 30;//输入框高度
    public static int floatRadioLessThan4 = 50;//财神个数少于4个的时候浮窗弧度
    public static int floatRadioMoreThan4 = 20;//财神个数多于4个的时候浮窗弧度
    public static int littledialogbackgroundColorWidth = 345;//子页面背景宽度
    public static int littledialogbackgroundColorHeight = 290;//子页面背景高度
    public static int bigdialogbackgroundColorWidth = 345;//父页面背景宽度
    public static int bigdialogbackgroundColorHeight = 290;//父页面背景高度
    /**
     * payWidth, payHeight and payRadius start equal to buttonWidth, buttonHeight and buttonRadius
     * (142, 34, 10) but are separate fields, so changing one set leaves the other as it is.
     */
    public static int payWidth = 142;
    public static int payHeight = 34;
    public static int payRadius = 10;
    public static int dialogWidth = 300;
    public static int dialogHeight = 170;
    public static int systemWidth = 345;
    public static int systemHeight = 290;

    //字体大小UI修改
    public static int buttonSize = 13;
    public static int accountSize = 14;
    public static int loginTipSize = 18;
    public static int giftSize = 10;

    public static int giftWidth = 40;
    public static int giftHeight = 15;
}
