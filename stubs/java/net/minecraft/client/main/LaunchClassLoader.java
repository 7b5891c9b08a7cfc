// Stand-in loaders' class loader: child-first over the build output, each class passed through the mixin transformer.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

final class LaunchClassLoader extends URLClassLoader {

    static {
        registerAsParallelCapable();
    }

    LaunchClassLoader(URL[] folders, ClassLoader parent) {
        super(folders, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                // The launcher itself, like Mixin, ASM, Gson and SLF4J, comes from the parent.
                URL file = name.startsWith(Main.class.getPackageName() + ".") ? null : findResource(name.replace('.', '/') + ".class");
                if (file == null) {
                    return super.loadClass(name, resolve);
                }
                byte[] bytes;
                try (InputStream stream = file.openStream()) {
                    bytes = MixinLaunchService.transform(name, stream.readAllBytes());
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
