/*
 * Build step run by exec-maven-plugin (JDK only): Maven has no Android plug-in here, so this puts the AARs' classes
 * on the class path and links all resources with Debian's aapt (v1) for Robolectric.
 * Args: the target folder and framework-res.apk. It extracts each AAR's classes.jar (and libs/*.jar) into
 * target/classes (test-only AARs into target/test-classes), adapts each AAR's res/ to what aapt v1 can read, pins the
 * app's resources to the values of the given R.java (public.xml), runs aapt and writes Robolectric's
 * com/android/tools/test_config.properties.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AaptBuild {
    /**
     * Shared with descomprimirClases, which creates its temporary folders under it, so main must
     * set it before any AAR is extracted.
     */
    static Path target;

    public static void main(String[] args) throws Exception {
        // args[0] is the target folder and args[1] is framework-res.apk; with fewer than two
        // arguments this throws before anything is deleted.
        target = Paths.get(args[0]).toAbsolutePath();
        String framework = args[1];
        Path work = target.resolve("aapt");
        // The work folder is wiped first, so unpacked AARs and rewritten res/ left by an earlier
        // run never reach aapt.
        borrar(work);
        Files.createDirectories(work);

        // Holds the file names of the main AARs, so the test loop can skip an AAR that is also a
        // main one and its classes land only in target/classes.
        Set<String> principales = new TreeSet<>();
        List<Path> resLibs = new ArrayList<>();
        List<String> paquetes = new ArrayList<>();
        try (Stream<Path> s = Files.list(target.resolve("aars/main"))) {
            // The orden order fixes the order of resLibs, and so the order of the -S flags that
            // aapt sees.
            for (Path aar : s.sorted(Comparator.comparing(AaptBuild::orden)).collect(Collectors.toList())) {
                principales.add(aar.getFileName().toString());
                Path dir = work.resolve("aar").resolve(aar.getFileName().toString());
                descomprimir(aar, dir);
                extraerClases(dir, target.resolve("classes"));
                String pkg = paquete(dir.resolve("AndroidManifest.xml"));
                Path rtxt = dir.resolve("R.txt");
                // Only AARs with a non-empty R.txt get an R class through --extra-packages, and
                // each package is listed once even when several AARs share it.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0 && !paquetes.contains(pkg)) paquetes.add(pkg);
                // An AAR without res/ adds classes only.
                if (Files.isDirectory(dir.resolve("res"))) {
                    Path res = work.resolve("res").resolve(aar.getFileName().toString());
                    adaptar(dir.resolve("res"), res);
                    resLibs.add(res);
                }
            }
        }
        try (Stream<Path> s = Files.list(target.resolve("aars/test"))) {
            for (Path aar : s.collect(Collectors.toList())) {
                // An AAR that is also in aars/main is skipped here, so it is not unpacked a second
                // time into test-classes.
                if (principales.contains(aar.getFileName().toString())) continue;
                Path dir = work.resolve("aar").resolve(aar.getFileName().toString());
                descomprimir(aar, dir);
                extraerClases(dir, target.resolve("test-classes"));
            }
        }

        // This relative path is resolved against the working directory, so the step must run from
        // the folder that holds src/main.
        Path base = Paths.get("src/main").toAbsolutePath();
        Path appRes = work.resolve("res/app");
        // The app's res/ is copied into work, so fijarIds writes its public.xml and zz_ids.xml
        // there and not into src/main.
        copiar(base.resolve("res"), appRes);
        // This must run after the copy and before aapt, because the files it writes must be part
        // of the -S folder.
        fijarIds(base.resolve("java/com/selvolin/kawisp/R.java"), appRes);

        Path gen = target.resolve("generated-sources/aapt");
        borrar(gen);
        Files.createDirectories(gen);
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        Path apk = work.resolve("resources.ap_");
        // -m puts R.java under -J in package folders. --auto-add-overlay lets later -S folders add
        // resources that the first one lacks. The app's res is given first, so under the rule on
        // orden it wins over every library.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("AndroidManifest.xml").toString(), "-I", framework,
                "-J", gen.toString(), "-F", apk.toString(), "-A", assets.toString(), "-S", appRes.toString()));
        for (Path r : resLibs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.add("--extra-packages");
        // Packages are joined with ':', for example "a.b:c.d"; aapt writes an R.java for each of
        // them under gen.
        cmd.add(String.join(":", paquetes));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO has already shown aapt's own output; any nonzero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app keeps its own R.java; aapt's copy would clash with it.
        Files.deleteIfExists(gen.resolve("com/selvolin/kawisp/R.java"));

        // Robolectric reads this file from the test class path; its keys name the manifest, the
        // linked .ap_ file, the assets folder and the package of the R class.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.selvolin.kawisp\n");
    }

    /** Material first, then AppCompat: the first -S wins when two libraries define the same resource. */
    static String orden(Path aar) {
        // Example: "material-x.aar" becomes "0material-x.aar" and "appcompat-x.aar" becomes
        // "1appcompat-x.aar"; every other name gets "2", so the groups sort first and names sort
        // within each group.
        String n = aar.getFileName().toString();
        return (n.startsWith("material-") ? "0" : n.startsWith("appcompat-") ? "1" : "2") + n;
    }

    static String paquete(Path manifest) throws IOException {
        // Takes the first package="..." found in the raw manifest text, without parsing the XML.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    static void descomprimir(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside dir, such as "../x", are skipped, as
                // are directory entries; parent folders are created on demand instead.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
                Files.createDirectories(out.getParent());
                // ZipInputStream reads only up to the end of the current entry, so each copy takes
                // one entry's bytes; an existing file is overwritten.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * aar is the already unpacked folder and not the .aar file. The jars under libs/ are merged
     * into the same class folder after classes.jar, and a later file with the same path replaces
     * an earlier one.
     */
    static void extraerClases(Path aar, Path clases) throws IOException {
        if (Files.exists(aar.resolve("classes.jar"))) descomprimirClases(aar.resolve("classes.jar"), clases);
        Path libs = aar.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            for (Path jar : s.filter(j -> j.toString().endsWith(".jar")).collect(Collectors.toList()))
                descomprimirClases(jar, clases);
        }
    }

    static void descomprimirClases(Path jar, Path clases) throws IOException {
        // Each jar gets its own new temporary folder under target, which is removed again after
        // its files are merged.
        Path tmp = Files.createTempDirectory(target, "jar");
        descomprimir(jar, tmp);
        // The jar's manifest is deleted before the merge, so no META-INF/MANIFEST.MF is copied
        // into the class folder.
        Files.deleteIfExists(tmp.resolve("META-INF/MANIFEST.MF"));
        copiar(tmp, clases);
        borrar(tmp);
    }

    /** Rewrites one library's res/ into what aapt v1 (API 29) accepts. */
    static void adaptar(Path res, Path out) throws IOException {
        // The file list is collected once because it is walked twice: first for macros, then for
        // rewriting.
        List<Path> archivos;
        try (Stream<Path> s = Files.walk(res)) {
            archivos = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Macros are gathered from every values* folder before any file is rewritten, so a file
        // can use a macro defined in a file that comes later; a macro name defined twice keeps the
        // last definition read.
        for (Path f : archivos) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        Set<String> ids = new TreeSet<>();
        Pattern nuevoId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path f : archivos) {
            String carpeta = f.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)$").matcher(carpeta);
            // Qualifier folders ending in -vN with N above 29 are left out. For example values-v31
            // and values-night-v31 are dropped, while layout-v21 and values-v29 are kept. Ids in
            // dropped folders are not collected either.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path destino = out.resolve(res.relativize(f).toString());
            Files.createDirectories(destino.getParent());
            // Files that are not XML, such as images, are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, destino, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String x = Files.readString(f);
            // Up to five passes, so a macro whose value is itself @macro/... is resolved: @macro/a
            // to @macro/b to #fff takes two passes. An unknown macro stays in the text, which is
            // why the loop is capped.
            for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                x = sb.toString();
            }
            // Each @+id/ in any kept XML file is collected, to be declared afterwards in
            // zz_aapt_ids.xml.
            Matcher m = nuevoId.matcher(x);
            while (m.find()) ids.add(m.group(1));
            if (carpeta.startsWith("values")) {
                // Macro definitions are removed because their uses were inlined above.
                x = macro.matcher(x).replaceAll("");
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose value ends in %, such as <dimen name="x">50%</dimen>, becomes
                // <item type="dimen" name="x">50%</item>.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
                // In values files android:lStar is renamed to the local name android_lStar, which
                // estilables declares as a float attr. Outside values the attribute is removed
                // entirely.
                x = x.replace("android:lStar", "android_lStar");
                x = estilables(x);
            } else {
                x = x.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
            }
            Files.writeString(destino, x);
        }
        // All the ids collected from this library go into one sorted file with no duplicates,
        // inside the library's own values folder.
        Path valores = out.resolve("values/zz_aapt_ids.xml");
        Files.createDirectories(valores.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(valores, sb.append("</resources>\n").toString());
    }

    /** In each declare-styleable: android: attrs lose their format, and an attr named twice keeps its first. */
    static String estilables(String x) {
        // (?s) lets . span line breaks, and the lazy .*? stops at the first closing tag, so each
        // styleable block is handled on its own with a fresh set of seen names.
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> vistos = new HashSet<>();
            // Matches a self-closing attr or one with a body up to </attr>. For example <attr
            // name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
            // Text between attrs is kept by appendReplacement and appendTail.
            Matcher a = Pattern.compile("(?s)<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(m.group());
            StringBuilder bloque = new StringBuilder();
            while (a.find()) {
                String nombre = a.group(1), attr = a.group();
                if (!vistos.add(nombre)) attr = "";
                else if (nombre.startsWith("android:")) attr = "<attr name=\"" + nombre + "\"/>";
                else if (nombre.equals("android_lStar")) attr = "<attr name=\"android_lStar\" format=\"float\"/>";
                a.appendReplacement(bloque, Matcher.quoteReplacement(attr));
            }
            a.appendTail(bloque);
            m.appendReplacement(sb, Matcher.quoteReplacement(bloque.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Pins every app resource that exists to the value the given R.java holds (public.xml; ids declared too). */
    static void fijarIds(Path rJava, Path res) throws IOException {
        // Maps each resource type to the names that exist. For files outside values the type is
        // the folder name up to the first '-' and the name is the file name up to the first dot,
        // for example drawable-hdpi/icon.9.png gives drawable and icon.
        Map<String, Set<String>> existentes = new HashMap<>();
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String carpeta = f.getParent().getFileName().toString(), tipo = carpeta.split("-")[0];
                if (!tipo.equals("values")) {
                    String n = f.getFileName().toString();
                    existentes.computeIfAbsent(tipo, k -> new HashSet<>()).add(n.substring(0, n.indexOf('.')));
                    continue;
                }
                // Values files give names only for string, color, style, dimen and <item
                // type=...>; other tags such as attr or bool are not recorded, so those types are
                // never pinned.
                Matcher m = Pattern.compile("<(string|color|style|dimen|item type=\"(\\w+)\") name=\"([^\"]+)\"")
                        .matcher(Files.readString(f));
                while (m.find()) {
                    String t = m.group(2) != null ? m.group(2) : m.group(1);
                    // Dots become '_' so the names match R field names: the style Theme.App is
                    // stored as Theme_App.
                    existentes.computeIfAbsent(t, k -> new HashSet<>()).add(m.group(3).replace('.', '_'));
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String tipo = null;
        // Scans R.java line by line: a "class X {" line sets the current type, and each following
        // "public static int f = N;" line gives a field. Negative values, hex literals and int[]
        // fields do not match and are skipped.
        for (String linea : Files.readAllLines(rJava)) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(linea);
            if (c.find()) { tipo = c.group(1); continue; }
            Matcher f = Pattern.compile("public static int (\\w+) = (\\d+);").matcher(linea);
            if (!f.find() || tipo == null) continue;
            // The decimal value is written in hex: 2131034112 becomes 0x7f050000.
            String campo = f.group(1), valor = "0x" + Integer.toHexString(Integer.parseInt(f.group(2)));
            // Every id field is both declared and pinned; other fields are pinned only when
            // existentes holds a resource with that name.
            if (tipo.equals("id")) {
                ids.append("  <item type=\"id\" name=\"").append(campo).append("\"/>\n");
            } else if (!existentes.getOrDefault(tipo, Set.of()).contains(campo)) {
                continue;
            }
            // Style fields are turned back into their dotted names, because public.xml must use
            // the name the res files give.
            String nombre = tipo.equals("style") ? nombreEstilo(res, campo) : campo;
            pub.append("  <public type=\"").append(tipo).append("\" name=\"").append(nombre)
                    .append("\" id=\"").append(valor).append("\"/>\n");
        }
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        // Besides the ids, this also declares android_lStar as a float attr for the app's own
        // resources.
        Files.writeString(res.resolve("values/zz_ids.xml"), ids.append("  <attr name=\"android_lStar\" format=\"float\"/>\n</resources>\n").toString());
    }

    /** A style's R field has '_' where its name may have '.': finds the name that the res files give. */
    static String nombreEstilo(Path res, String campo) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // Walks every file in a values* folder again for each style field, and returns the
            // first style whose name, with '.' turned to '_', equals the field; if none does, the
            // field is used as it is.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<style name=\"([^\"]+)\"").matcher(Files.readString(f));
                while (m.find()) if (m.group(1).replace('.', '_').equals(campo)) return m.group(1);
            }
        }
        return campo;
    }

    static void copiar(Path desde, Path hacia) throws IOException {
        // A missing source folder copies nothing; files already at the destination are
        // overwritten.
        if (!Files.isDirectory(desde)) return;
        try (Stream<Path> s = Files.walk(desde)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path d = hacia.resolve(desde.relativize(f).toString());
                Files.createDirectories(d.getParent());
                Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void borrar(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // In reverse order each path sorts after the paths inside it, so children are deleted
            // before their folder; a missing path is a no-op.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
