// Stand-in for Minecraft's ResourceManager (not the game's code). Classpath is the client's one:
// id "ns:path" is the classpath resource "assets/ns/path", read through the thread's context class
// loader.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Finds one resource by id, or lists every resource under a start path. Classpath lists candidates
 * by scanning the "assets" folders of local classpath directories and jars. It keeps only file
 * names that form valid ids and pass the predicate, then resolves each id again through the class
 * loader.
 */
public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);

    /** Every resource whose path lies under {@code startingPath} and whose id the predicate accepts. */
    Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate);

    final class Classpath implements class_3300 {
        private static ClassLoader loader() {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            return context != null ? context : class_3300.class.getClassLoader();
        }

        @Override
        public Optional<class_3298> method_14486(class_2960 id) {
            URL url = loader().getResource("assets/" + id.method_12836() + "/" + id.method_12832());
            return url == null ? Optional.empty() : Optional.of(new class_3298(url));
        }

        @Override
        public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
            String start = startingPath.endsWith("/") ? startingPath.substring(0, startingPath.length() - 1) : startingPath;
            Set<String> found = new LinkedHashSet<>();
            for (Path root : roots()) {
                if (Files.isDirectory(root))
                    scanDirectory(root, start, found);
                else if (Files.isRegularFile(root))
                    scanJar(root, start, found);
            }
            Map<class_2960, class_3298> result = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
            for (String entry : found) {
                // entry is "<namespace>/<path>"
                int slash = entry.indexOf('/');
                class_2960 id;
                try {
                    id = new class_2960(entry.substring(0, slash), entry.substring(slash + 1));
                } catch (IllegalArgumentException e) {
                    continue; // a file name that is no valid identifier is skipped
                }
                if (allowedPathPredicate.test(id))
                    method_14486(id).ifPresent(resource -> result.putIfAbsent(id, resource));
            }
            return result;
        }

        /** Classpath directories and jars: those holding an "assets" folder, and java.class.path. */
        private static Set<Path> roots() {
            Set<Path> roots = new LinkedHashSet<>();
            try {
                Enumeration<URL> urls = loader().getResources("assets");
                for (URL url : Collections.list(urls)) {
                    Path root = rootOf(url);
                    if (root != null)
                        roots.add(root);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
                if (!entry.isEmpty())
                    roots.add(Path.of(entry).toAbsolutePath().normalize());
            return roots;
        }

        private static Path rootOf(URL assetsUrl) {
            try {
                if ("file".equals(assetsUrl.getProtocol()))
                    return Path.of(assetsUrl.toURI()).getParent().toAbsolutePath().normalize();
                if ("jar".equals(assetsUrl.getProtocol())) {
                    URLConnection connection = assetsUrl.openConnection();
                    URL jar = ((JarURLConnection) connection).getJarFileURL();
                    if ("file".equals(jar.getProtocol()))
                        return Path.of(jar.toURI()).toAbsolutePath().normalize();
                }
            } catch (IOException | URISyntaxException | IllegalArgumentException e) {
                // not a local directory or jar: nothing to list
            }
            return null;
        }

        private static void scanDirectory(Path root, String start, Set<String> found) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets))
                return;
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
                    Path base = namespace.resolve(start);
                    if (!Files.isDirectory(base))
                        continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(Files::isRegularFile).forEach(file -> found.add(
                                namespace.getFileName() + "/" + namespace.relativize(file).toString().replace(File.separatorChar, '/')));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static void scanJar(Path jarPath, String start, Set<String> found) {
            try (JarFile jar = new JarFile(jarPath.toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (entry.isDirectory() || !name.startsWith("assets/"))
                        continue;
                    String rest = name.substring("assets/".length());
                    int slash = rest.indexOf('/');
                    if (slash <= 0)
                        continue;
                    if (rest.substring(slash + 1).startsWith(start + "/"))
                        found.add(rest);
                }
            } catch (IOException e) {
                // not a readable jar: nothing to list
            }
        }
    }
}
