/*
 * Fetches the billing URL on a background thread while callers poll status. refresh sets status to
 * 2 and starts the thread, then run sets it to 1 with the full body in response, or to 3 on any
 * exception.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// 联网激活：状态 0 空闲，2 联网中，1 已应答（response），3 失败
public final class NetStatus implements Runnable {

    public static boolean active = false;
    public int status = 0;
    public String response;

    public final void refresh() {
        active = false;
        status = 2;
        new Thread(this).start();
    }

    public final void run() {
        try {
            HttpConnection conn = (HttpConnection) Connector.open(AppConfig.billingUrl);
            InputStream in = conn.openInputStream();
            StringBuffer body = new StringBuffer();
            int b;
            while ((b = in.read()) != -1) {
                // Each byte maps to one char, with no charset decoding.
                body.append((char) b);
            }
            in.close();
            conn.close();
            response = body.toString();
            status = 1;
        } catch (Exception e) {
            status = 3;
        }
    }
}
