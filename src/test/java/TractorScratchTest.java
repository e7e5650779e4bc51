import java.lang.reflect.Field;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;
import org.junit.Test;
public class TractorScratchTest {
    static Object get(TractorScreen t, String name) throws Exception {
        Field f = TractorScreen.class.getDeclaredField(name); f.setAccessible(true); return f.get(t);
    }
    static int num(TractorScreen t, String n) throws Exception { return ((Number) get(t, n)).intValue(); }
    @Test public void soak() throws Exception {
        Phone.start();
        Graphics g = Image.createImage(240, 320).getGraphics();
        TractorScreen t = new TractorScreen(null);
        HandPlanner h = (HandPlanner) get(t, "table");
        Random r = new Random(1);
        int rounds = 0, games = 0, frames = 0, tries = 0, stuckFrames = 0;
        int[] sizes = new int[20];
        while (rounds < Integer.parseInt(System.getProperty("rounds", "150"))) {
            frames++;
            int key = 268435455;
            int st = t.state;
            if (st == 13 || st == 9 && num(t, "dealIndex") == 1 || st == 11 || st == 1) key = 5;
            if (st == 18) key = r.nextBoolean() ? 35 : 5;
            if (st == 12 && num(t, "selectedSuit") != -1 && r.nextInt(30) == 0) key = 5;
            if (st == 7) {
                for (int i = 0; i < 33; i++) h.poker[i] &= 0x7fff;
                int n = 0;
                while (n < 8) { int i = r.nextInt(33); if (h.poker[i] > 0) { h.poker[i] |= 0x8000; n++; } }
                key = 5;
            }
            if (st == 14 && num(t, "currentPlayer") == 0) {
                for (int i = 0; i < 33; i++) h.poker[i] &= 0x7fff;
                int need = num(t, "playsInTrick") == 0 ? 1 + (r.nextInt(4) == 0 ? 1 : 0) : h.pps;
                int lim = h.limit;
                if (tries++ < 50 && need > 1) { int s = r.nextInt(Math.max(1, lim - need + 1)); for (int i = s; i < s + need && i < lim; i++) h.poker[i] |= 0x8000; }
                else { int n = 0, guard = 0; while (n < need && guard++ < 1000) { int i = r.nextInt(lim); if (h.poker[i] > 0) { h.poker[i] |= 0x8000; n++; } } }
                key = 5;
                if (tries > 20000) throw new AssertionError("stuck: need " + need + " limit " + lim);
            } else tries = 0;
            t.tick();
            t.handleKey(key);
            int before = t.state;
            t.applyPendingState();
            if (before != 9 && t.state == 9) { rounds++; }
            if (t.state == 11 && before != 11) games++;
            if (t.state == 9 && before != 9) sizes[Math.min(19, h.size)]++;
            t.paint(g);
            if (frames > 5000000) throw new AssertionError("too long");
        }
        System.out.println("SOAK rounds " + rounds + " games " + games + " frames " + frames + " sizes " + java.util.Arrays.toString(sizes));
    }
}
