/*
 * Checks SoundPlayer's portal texts: with no /portal.txt for the MIDlet, resource() returns an
 * empty string and isPlaying() is false; with one, resource() returns its text, isPlaying() is
 * true and restart() hands the address to platformRequest. Each test first swaps MIDletBridge's
 * MicroEmulator for a proxy that records those requests. The present case writes the file into a
 * temporary folder and loads MoreGamesMidlet through a class loader rooted there, so resources for
 * that MIDlet are looked up through that loader.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * More games as the title's menu id 9 calls it: SoundPlayer.isPlaying() and restart(), whose texts
 * SoundPlayer.resource reads from the MIDlet's /portal.txt. The shipped jar has none; the "present"
 * case gives the MIDlet a class loader that finds one in a temporary folder.
 */
public class MoreGamesTest {
    /**
     * Addresses passed to platformRequest, in order; phone() clears it at the start of each test.
     */
    private static final Vector<String> requests = new Vector<String>();

    private static void phone() {
        requests.removeAllElements();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MoreGamesTest.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    // Only platformRequest is answered, with false; every other MicroEmulator call
                    // returns null.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("platformRequest")) {
                            requests.addElement((String) args[0]);
                            return Boolean.FALSE;
                        }
                        return null;
                    }
                }));
    }

    @Test
    public void withoutTheTextsThereIsNoMoreGames() {
        phone();
        SoundPlayer portal = new SoundPlayer(new MoreGamesMidlet(), null, 176, 208, -6, -7, 0);
        // assertSame asks for the identical empty-string instance, not just an equal string.
        assertSame("", SoundPlayer.resource("\u66f4\u591a\u6e38\u620f_\u94fe\u63a5\u5730\u5740"));
        assertFalse(portal.isPlaying());
    }

    @Test
    public void withBothTextsRestartOpensTheLink() throws Exception {
        phone();
        Path dir = Files.createTempDirectory("portal");
        // Each line is key=value in UTF-8; the first key's value is checked through resource(),
        // and the second is the address restart() must request.
        Path texts = Files.write(dir.resolve("portal.txt"),
                "\u66f4\u591a\u6e38\u620f_\u63cf\u8ff0=Tr\u00f2 ch\u01a1i kh\u00e1c\n\u66f4\u591a\u6e38\u620f_\u94fe\u63a5\u5730\u5740=http://game.example/more\n"
                        .getBytes("UTF-8"));
        try {
            ClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader()) {
                // Only MoreGamesMidlet is defined here, from the parent's class bytes, so its
                // resource lookups go through this loader with the temporary folder added; every
                // other class comes from the parent as usual.
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (!name.equals("MoreGamesMidlet")) {
                        return super.loadClass(name, resolve);
                    }
                    try {
                        InputStream in = getParent().getResourceAsStream("MoreGamesMidlet.class");
                        ByteArrayOutputStream code = new ByteArrayOutputStream();
                        // Copies the class file byte by byte; defineClass then makes a second
                        // MoreGamesMidlet class apart from the parent's.
                        for (int b = in.read(); b != -1; b = in.read()) code.write(b);
                        return defineClass(name, code.toByteArray(), 0, code.size());
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            };
            java.lang.reflect.Constructor<?> make = loader.loadClass("MoreGamesMidlet").getDeclaredConstructor();
            // The class and its default constructor are package-private, and the copy lives in a
            // different runtime package, so reflection needs setAccessible.
            make.setAccessible(true);
            MIDlet midlet = (MIDlet) make.newInstance();
            SoundPlayer portal = new SoundPlayer(midlet, null, 176, 208, -6, -7, 0);
            assertEquals("Tr\u00f2 ch\u01a1i kh\u00e1c", SoundPlayer.resource("\u66f4\u591a\u6e38\u620f_\u63cf\u8ff0"));
            assertTrue(portal.isPlaying());
            portal.restart();
            assertEquals("http://game.example/more", requests.elementAt(0));
        } finally {
            // The file is deleted first because Files.delete refuses a folder that is not empty.
            Files.delete(texts);
            Files.delete(dir);
        }
    }
}

/** A MIDlet that does nothing; its class loader decides which /portal.txt it sees. */
class MoreGamesMidlet extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
