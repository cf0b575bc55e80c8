// Stand-in for the map host's KML/KMZ export marshal base (atak.core.aep): gathers KML features,
// at the document's root or in named folders, and the files they refer to, then writes a KMZ
// (a zip holding doc.kml and those files) named by the field filename. The KMZ is written in the
// folder of the first file it carries, or in the host's "export" folder when it carries none.
package atak.core;

import android.content.Context;
import android.util.Pair;

import com.ekito.simpleKML.model.Document;
import com.ekito.simpleKML.model.Feature;
import com.ekito.simpleKML.model.GroundOverlay;
import com.ekito.simpleKML.model.Placemark;
import com.galdetix.android.importexport.ExportFilters;
import com.galdetix.android.importexport.Exportable;
import com.galdetix.coremap.filesystem.FileSystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class aep {

    /** Name of the KMZ file to write */
    protected String filename;

    private final List<Feature> root = new ArrayList<>();
    private final Map<String, List<Feature>> folders = new LinkedHashMap<>();
    private final List<Pair<String, String>> files = new ArrayList<>();

    protected aep(Context context) {
    }

    /** The feature list of a folder, made on first use; "" is the document's root. */
    protected List<Feature> a(String folderName) {
        if (folderName == null || folderName.isEmpty())
            return root;
        List<Feature> folder = folders.get(folderName);
        if (folder == null) {
            folder = new ArrayList<>();
            folders.put(folderName, folder);
        }
        return folder;
    }

    /**
     * Adds an exportable item: the features of its KML document (aeq) go into the folder named
     * by the document, or to the root, once each; its files join the KMZ.
     */
    protected boolean marshal(Exportable e) throws Exception {
        if (e == null || !e.isSupported(aeq.class))
            return false;
        Object o = e.toObjectOf(aeq.class, new ExportFilters());
        if (!(o instanceof aeq))
            return false;
        aeq doc = (aeq) o;
        List<Feature> target = a(doc.getName());
        for (Feature f : doc.getFeatureList()) {
            if (!containsSame(target, f))
                target.add(f);
        }
        for (Pair<String, String> file : doc.b()) {
            boolean known = false;
            for (Pair<String, String> p : files)
                known |= p.second.equals(file.second);
            if (!known)
                files.add(file);
        }
        return true;
    }

    private static boolean containsSame(List<Feature> list, Feature f) {
        for (Feature x : list)
            if (x == f)
                return true;
        return false;
    }

    /** The KML text of the document. */
    protected String a() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\""
                + " xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n");
        sb.append("<Document>\n");
        String name = filename != null ? filename.replaceFirst("\\.[^.]*$", "") : "";
        element(sb, "name", name);
        for (Feature f : root)
            feature(sb, f);
        for (Map.Entry<String, List<Feature>> folder : folders.entrySet()) {
            sb.append("<Folder>\n");
            element(sb, "name", folder.getKey());
            for (Feature f : folder.getValue())
                feature(sb, f);
            sb.append("</Folder>\n");
        }
        sb.append("</Document>\n</kml>\n");
        return sb.toString();
    }

    private static void feature(StringBuilder sb, Feature f) {
        if (f instanceof GroundOverlay) {
            GroundOverlay g = (GroundOverlay) f;
            sb.append("<GroundOverlay>\n");
            element(sb, "name", g.getName());
            if (g.getIcon() != null) {
                sb.append("<Icon>\n");
                element(sb, "href", g.getIcon().getHref());
                sb.append("</Icon>\n");
            }
            if (g.getLatLonQuad() != null && g.getLatLonQuad().getCoordinates() != null) {
                sb.append("<gx:LatLonQuad>\n");
                element(sb, "coordinates", g.getLatLonQuad().getCoordinates().toString());
                sb.append("</gx:LatLonQuad>\n");
            }
            sb.append("</GroundOverlay>\n");
        } else if (f instanceof Document) {
            sb.append("<Folder>\n");
            element(sb, "name", f.getName());
            for (Feature child : ((Document) f).getFeatureList())
                feature(sb, child);
            sb.append("</Folder>\n");
        } else {
            sb.append("<Placemark>\n");
            element(sb, "name", f.getName());
            if (f instanceof Placemark && ((Placemark) f).getCoordinates() != null) {
                sb.append("<Point>\n");
                element(sb, "coordinates", ((Placemark) f).getCoordinates().toString());
                sb.append("</Point>\n");
            }
            sb.append("</Placemark>\n");
        }
    }

    private static void element(StringBuilder sb, String tag, String text) {
        if (text == null)
            return;
        sb.append('<').append(tag).append('>')
                .append(text.replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;"))
                .append("</").append(tag).append(">\n");
    }

    /** Writes the KMZ: doc.kml and the files the exported items listed. */
    public void finalizeMarshal() throws IOException {
        if (FileSystemUtils.isEmpty(filename))
            throw new IOException("No file name for the KMZ");
        File dir = files.isEmpty() ? FileSystemUtils.getItem("export")
                : new File(files.get(0).first).getParentFile();
        File kmz = new File(dir, filename);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(a().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (Pair<String, String> file : files) {
                zip.putNextEntry(new ZipEntry(file.second));
                try (InputStream in = new FileInputStream(file.first)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }
}
