// Stand-in for FML's mod loading; not part of the mod.
package stubs;

import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Does FML's part for a client in a development setup: finds the @Mod classes in the class path's
 * folders, fills their @SidedProxy fields with the client side, then calls their @Mod.EventHandler
 * methods with a pre-init and an init event.
 */
public final class Loader {
    private static final String MOD_ANNOTATION = "Lcpw/mods/fml/common/Mod;";

    private Loader() {
    }

    public static List<Object> load(File gameDir) throws Exception {
        List<Object> mods = new ArrayList<Object>();
        for (String classPathClass : findModClasses()) {
            Class<?> modClass = Class.forName(classPathClass, false, Loader.class.getClassLoader());
            if (!modClass.isAnnotationPresent(Mod.class)) continue;
            for (Field field : modClass.getDeclaredFields()) {
                SidedProxy proxy = field.getAnnotation(SidedProxy.class);
                if (proxy != null) field.set(null, Class.forName(proxy.clientSide()).newInstance());
            }
            mods.add(modClass.newInstance());
        }
        for (Object mod : mods) {
            File config = new File(gameDir, "config/" + mod.getClass().getAnnotation(Mod.class).modid() + ".cfg");
            call(mod, new FMLPreInitializationEvent(config));
        }
        for (Object mod : mods) {
            call(mod, new FMLInitializationEvent());
        }
        return mods;
    }

    private static void call(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }

    /** Classes whose bytes name the @Mod annotation, from each folder on the class path. */
    private static List<String> findModClasses() throws IOException {
        List<String> found = new ArrayList<String>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    if (file.toString().endsWith(".class")
                            && new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(MOD_ANNOTATION)) {
                        String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                        found.add(name.substring(0, name.length() - ".class".length()));
                    }
                }
            }
        }
        return found;
    }
}
