package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in (a plain stand-in for the game platform's server): what the float
 * ball's screens call: gift packs, the password, the simulator QR picture, the member app's
 * version and download, the privacy-update consent and the web pages the SDK's
 * screens show.
 */
final class UserCenter {

    /** Page path to its title; each page shows the query it was asked with. */
    private static final String[][] PAGES = {
            {"/kfsys", "客服中心"}, {"/Lpage/index.html", "游戏会员APP"}, {"/page/agreement.html", "用户协议"},
            {"/page/privacy.html", "隐私协议"}, {"/page/privacy-update.html", "用户协议更新"},
            {"/page/privacy-telecom.html", "天翼账号服务与隐私协议"}, {"/page/anti-addiction.html", "防沉迷通知"},
            {"/page/guide.html", "用户协议"}, {"/page/notice.html", "公告"}, {"/page/cancel-account.html", "注销账号"},
            {"/page/points.html", "积分商城"}};

    private UserCenter() {
    }

    static void register() {
        StubServer.on("/sdkv3/cdk/getGiftList", UserCenter::giftList);
        StubServer.on("/sdkv3/cdk/receiveGift", UserCenter::receiveGift);
        StubServer.on("/sdkv3/cdk/giftReceiveList", UserCenter::receivedGifts);
        StubServer.on("/sdkv3/profile/setPassword", UserCenter::setPassword);
        StubServer.on("/sdkv3/notice/tanPrivacy", params -> {
            StubServer.log(Platform.session(params).account + " agrees to privacy version " + params.get("privacy_version"));
            return Collections.emptyMap();
        });
        StubServer.on("/mgsdk/sdkconfig/getsimulator", null, UserCenter::simulatorPicture);
        for (final String[] page : PAGES) {
            StubServer.on(page[0], null, params -> page(page[0], page[1], params));
        }
    }

    /** The game's gift packs. */
    private static Object giftList(Map<String, String> params) throws Exception {
        Platform.session(params);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cdk_tips", "");
        answer.put("list", Platform.data("gifts"));
        return answer;
    }

    /** A code for the pack, once per account; a phone-only pack needs a bound phone. */
    private static Object receiveGift(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        JsonObject gift = gift(params.get("giftId"));
        if (gift == null) throw new StubServer.Refusal("404", "礼包不存在");
        if (a.giftCodes.containsKey(params.get("giftId"))) throw new StubServer.Refusal("409", "您已领取过该礼包");
        if (gift.get("is_mobile_cdk").getAsInt() == 1 && a.bindPhone.isEmpty()) {
            throw new StubServer.Refusal("403", "请先绑定手机");
        }
        a.giftCodes.put(params.get("giftId"), Platform.randomText(12).toUpperCase());
        return StubServer.sealed("领取成功", Collections.singletonMap("status", 0));
    }

    /** The packs the account received, with their codes. */
    private static Object receivedGifts(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, String> received : a.giftCodes.entrySet()) {
            JsonObject gift = gift(received.getKey()).deepCopy();
            gift.addProperty("giftCode", received.getValue());
            list.add(gift);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cdk_tips", "");
        answer.put("list", list);
        return answer;
    }

    private static JsonObject gift(String giftId) throws Exception {
        for (JsonElement gift : Platform.data("gifts").getAsJsonArray()) {
            if (gift.getAsJsonObject().get("giftId").getAsString().equals(giftId)) return gift.getAsJsonObject();
        }
        return null;
    }

    /** Sets the password, or changes it when the old one (oldpassword) is right. */
    private static Object setPassword(Map<String, String> params) throws Exception {
        Platform.Account a = Platform.session(params);
        String password = String.valueOf(params.get("password"));
        if (a.password != null && !a.password.isEmpty() && !a.password.equals(params.get("oldpassword"))) {
            throw new StubServer.Refusal("403", "原密码错误");
        }
        if (password.length() < 6 || password.length() > 20) throw new StubServer.Refusal("400", "密码须为6-20位");
        a.password = password;
        return Collections.singletonMap("status", "0");
    }

    /** A square of modules drawn from the app's id and channel: the picture an emulator user scans. */
    private static Object simulatorPicture(Map<String, String> params) throws Exception {
        byte[] bits = MessageDigest.getInstance("SHA-256").digest(("appid=" + params.get("appid") + "&aid=" + params.get("aid"))
                .getBytes(StandardCharsets.UTF_8));
        int modules = 16, size = 8;
        BufferedImage image = new BufferedImage((modules + 2) * size, (modules + 2) * size, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(Color.WHITE);
        canvas.fillRect(0, 0, image.getWidth(), image.getHeight());
        canvas.setColor(Color.BLACK);
        for (int i = 0; i < modules * modules; i++) {
            if ((bits[i / 8 % bits.length] >> (i % 8) & 1) == 1) canvas.fillRect((1 + i % modules) * size, (1 + i / modules) * size, size, size);
        }
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Reply(200, "image/png", png.toByteArray());
    }

    /** A plain page: its title and the query it was asked with; the JS calls the app's page offers. */
    private static Object page(String path, String title, Map<String, String> params) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><ul>");
        for (Map.Entry<String, String> p : params.entrySet()) {
            html.append("<li>").append(escape(p.getKey())).append(" = ").append(escape(p.getValue())).append("</li>");
        }
        html.append("</ul>");
        if (path.equals("/Lpage/index.html")) {
            html.append("<button onclick=\"JS.appDownload()\">安卓下载</button><button onclick=\"JS.iosToast()\">iOS下载</button>");
        } else if (path.equals("/page/points.html")) {
            html.append("<button onclick=\"JS.xyclosewebview()\">关闭</button>");
        }
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
