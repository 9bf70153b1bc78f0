// Stand-in launcher: the game class loader, child-first over the game, the mods and the loader
// stand-ins, passing every class it defines through mixin.
package stubs.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends URLClassLoader {
    private static final String[] PARENT_FIRST = {
            "java.", "stubs.launcher.", "org.spongepowered.", "org.objectweb.", "com.google.",
            "net.neoforged.bus.", "org.slf4j.", "org.lwjgl."
    };

    static {
        registerAsParallelCapable();
    }

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super("game", urls, parent);
    }

    public void addPath(Path path) {
        addURL(toUrl(path));
    }

    static URL toUrl(Path path) {
        try {
            return path.toAbsolutePath().toUri().toURL();
        } catch (MalformedURLException exception) {
            throw new IllegalArgumentException(exception);
        }
    }

    /**
     * ClassLoader's own loadClass asks the parent before findClass. This one instead tries
     * findClass first for every name outside PARENT_FIRST, so a class found on this loader's own
     * URLs is defined here even when the parent could load it.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null && !isParentFirst(name)) {
                try {
                    type = findClass(name);
                } catch (ClassNotFoundException notHere) {
                    // Falls through to the parent.
                }
            }
            if (type == null) {
                type = getParent().loadClass(name);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    private static boolean isParentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        // Libraries that loaders.jar's manifest Class-Path brings in are left to the parent, so
        // each of their classes exists once.
        if (url == null || !List.of(getURLs()).contains(codeSource(url, path))) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream input = url.openStream()) {
            bytes = input.readAllBytes();
        } catch (IOException exception) {
            throw new ClassNotFoundException(name, exception);
        }
        IMixinTransformer transformer = LauncherMixinService.transformer;
        if (transformer != null) {
            bytes = transformer.transformClassBytes(name, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length, new CodeSource(codeSource(url, path), (CodeSigner[]) null));
    }

    /** The jar or directory a class file came from: jar:file:/x.jar!/a/B.class gives file:/x.jar. */
    private static URL codeSource(URL url, String path) {
        String text = url.toString();
        String base = text.substring(0, text.length() - path.length());
        if (base.startsWith("jar:") && base.endsWith("!/")) {
            base = base.substring(4, base.length() - 2);
        }
        try {
            return URI.create(base).toURL();
        } catch (MalformedURLException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
