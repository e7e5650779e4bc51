// 应用配置：从 JAD 读取门户、计费地址与提示文本
public final class AppConfig {

    // 更多游戏 / 退出后打开的门户
    public static String url;
    // 计费（激活）服务地址
    public static String billingUrl;
    // 激活成功后提示的资费
    public static String feeText;
    // 试玩结束后的激活提示
    public static String noticeText;

    /**
     * Reads the four JAD attributes through Xiapp.app, so Xiapp.app must be set before this runs;
     * an attribute missing from the descriptor leaves its field null.
     */
    public static void init() {
        url = Xiapp.app.getAppProperty("Portal-URL");
        billingUrl = Xiapp.app.getAppProperty("Billing-URL");
        feeText = Xiapp.app.getAppProperty("Fee-Text");
        noticeText = Xiapp.app.getAppProperty("Notice-Text");
    }
}
