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
    static Object get2(HandPlanner h, String name) throws Exception {
        Field f = HandPlanner.class.getDeclaredField(name); f.setAccessible(true); return f.get(h);
    }
    @Test public void soak() throws Exception {
        Phone.start();
        Graphics g = Image.createImage(240, 320).getGraphics();
        TractorScreen t = new TractorScreen(null);
        HandPlanner h = (HandPlanner) get(t, "table");
        Random r = new Random(1);
        int rounds = 0, games = 0, frames = 0, tries = 0, stuckFrames = 0;
        int[] sizes = new int[20];
        int lastState = -5, lastSub = -1, since = 0;
        while (rounds < Integer.parseInt(System.getProperty("rounds", "1500"))) {
            frames++;
            int key = 268435455;
            int st = t.state;
            if (st == 13 || st == 9 && num(t, "dealIndex") == 1 || st == 11 || st == 1) key = 5;
            if (st == 18) key = r.nextBoolean() ? 35 : 5;
            if (st == 12 && num(t, "selectedSuit") != -1 && num(t, "dealIndex") < 24 && r.nextInt(30) == 0) key = 5;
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
                if (tries > 20000) {
                    int legal = 0;
                    for (int m = 0; m < (1 << lim); m++) {
                        if (Integer.bitCount(m) != need) continue;
                        for (int i = 0; i < 33; i++) h.poker[i] &= 0x7fff;
                        for (int i = 0; i < lim; i++) if ((m >> i & 1) != 0) h.poker[i] |= 0x8000;
                        h.collectTaken();
                        if (h.canPlay(num(t, "playsInTrick"))) legal++;
                        h.clearRow(0);
                    }
                    StringBuffer b = new StringBuffer("STUCK need " + need + " legal " + legal + " pit " + num(t, "playsInTrick") + " limit " + h.limit + " pps " + h.pps + " trump " + h.trump + " size " + h.size + " lead " + h.lead + " suit " + get2(h, "suit"));
                    for (int s2 = 0; s2 < 5; s2++) { b.append("\n cells" + s2 + " "); for (int c = 0; c < 5; c++) b.append(Integer.toHexString(h.cells[s2][c]) + " "); if (s2 < 4) { b.append(" ts "); for (int c = 0; c < 5; c++) b.append(Integer.toHexString(h.ts[s2][c]) + " "); } }
                    b.append("\n poker "); for (int i = 0; i < 33; i++) b.append(Integer.toHexString(h.poker[i] & 0xffff) + " ");
                    throw new AssertionError(b.toString());
                }
            } else tries = 0;
            t.tick();
            t.handleKey(key);
            int before = t.state;
            t.applyPendingState();
            if (before != 9 && t.state == 9) { rounds++; }
            if (t.state == 11 && before != 11) games++;
            if (t.state == 9 && before != 9) sizes[Math.min(19, h.size)]++;
            t.paint(g);
            if (t.state != lastState || t.state == 14 && num(t, "currentPlayer") * 100 + num(t, "playsInTrick") != lastSub) { lastState = t.state; lastSub = num(t, "currentPlayer") * 100 + num(t, "playsInTrick"); since = frames; }
            if (frames - since > 30000) {
                StringBuffer b = new StringBuffer("STUCK state " + t.state + " cp " + num(t, "currentPlayer") + " pit " + num(t, "playsInTrick") + " di " + num(t, "dealIndex") + " limit " + h.limit + " pps " + h.pps + " trump " + h.trump + " size " + h.size + " lead " + h.lead + " chosen " + h.chosen + " rounds " + rounds);
                for (int s2 = 0; s2 < 5; s2++) { b.append("\n cells" + s2 + " "); for (int c = 0; c < 5; c++) b.append(Integer.toHexString(h.cells[s2][c]) + " "); if (s2 < 4) { b.append(" ts "); for (int c = 0; c < 5; c++) b.append(Integer.toHexString(h.ts[s2][c]) + " "); } }
                b.append("\n poker "); for (int i = 0; i < 33; i++) b.append(Integer.toHexString(h.poker[i] & 0xffff) + " ");
                throw new AssertionError(b.toString());
            }
        }
        System.out.println("SOAK rounds " + rounds + " games " + games + " frames " + frames + " sizes " + java.util.Arrays.toString(sizes));
    }
}
