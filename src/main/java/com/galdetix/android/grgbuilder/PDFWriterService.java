package com.galdetix.android.grgbuilder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galdetix.coremap.log.Log;
import com.galdetix.coremap.maps.coords.GeoPoint;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

/**
 * Writes capture images into a PDF, one page per image. The service is declared under the action
 * "com.galdetix.android.grgbuilder.PDFWriterService", which the map component stops on unload.
 */
public class PDFWriterService extends Service {

    private static final String TAG = "PDFWriterService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Write the images as pages of the PDF, in list order, each page turned by its rotation. The
     * document keywords hold the page size (the page size summary for "Custom"), which an append
     * on a scaled map checks. With the geospatial option on, a single image is georeferenced from
     * the corners (top left, top right, bottom right, bottom left). With the append option on, an
     * existing PDF keeps its pages and the new ones follow.
     *
     * @return true if the PDF was written
     */
    public static boolean writePdf(List<File> images, List<Integer> rotations, File pdf,
            GeoPoint[] corners) {
        try {
            ByteArrayOutputStream pages = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, pages);
            document.setMargins(0, 0, 0, 0);
            for (File file : images) {
                Image image = Image.getInstance(file.getAbsolutePath());
                document.setPageSize(new Rectangle(image.getWidth(), image.getHeight()));
                if (document.isOpen())
                    document.newPage();
                else
                    document.open();
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
            document.close();

            PdfReader added = new PdfReader(pages.toByteArray());
            boolean geospatial = corners != null && corners.length >= 4 && images.size() == 1
                    && (boolean) GrgBuilderPrefs.getPref("grg_builder_geospatial_option");
            for (int i = 1; i <= added.getNumberOfPages(); i++) {
                PdfDictionary page = added.getPageN(i);
                page.put(PdfName.ROTATE, new PdfNumber(rotations.get(i - 1)));
                if (geospatial)
                    page.put(new PdfName("VP"), new PdfArray(viewport(added.getPageSize(i), corners)));
            }

            PdfReader existing = null;
            if (pdf.exists() && (boolean) GrgBuilderPrefs.getPref("grg_builder_append_to_pdf_option"))
                existing = new PdfReader(Files.readAllBytes(pdf.toPath()));

            String pageSize = String.valueOf(GrgBuilderPrefs.getPref("grg_builder_page_size"));
            Document merged = new Document();
            try (OutputStream out = new FileOutputStream(pdf)) {
                PdfCopy copy = new PdfCopy(merged, out);
                merged.addKeywords("Custom".equals(pageSize) ? GrgBuilderPrefs.getPageSizeSummary() : pageSize);
                merged.open();
                for (PdfReader reader : new PdfReader[] { existing, added }) {
                    for (int i = 1; reader != null && i <= reader.getNumberOfPages(); i++)
                        copy.addPage(copy.getImportedPage(reader, i));
                }
                merged.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to write PDF: " + pdf, e);
            return false;
        }
    }

    /**
     * A GeoPDF viewport over the whole page, mapping its corners to the given WGS 84 points.
     */
    private static PdfDictionary viewport(Rectangle size, GeoPoint[] corners) {
        PdfArray points = new PdfArray();
        for (int i = 0; i < 4; i++) {
            // Written in full, as PdfNumber(double) keeps only two decimals.
            points.add(new PdfNumber(BigDecimal.valueOf(corners[i].getLatitude()).toPlainString()));
            points.add(new PdfNumber(BigDecimal.valueOf(corners[i].getLongitude()).toPlainString()));
        }
        PdfDictionary gcs = new PdfDictionary(new PdfName("GEOGCS"));
        gcs.put(new PdfName("EPSG"), new PdfNumber(4326));
        PdfDictionary measure = new PdfDictionary(new PdfName("Measure"));
        measure.put(PdfName.SUBTYPE, new PdfName("GEO"));
        measure.put(new PdfName("Bounds"), new PdfArray(new float[] { 0, 0, 0, 1, 1, 1, 1, 0 }));
        measure.put(new PdfName("LPTS"), new PdfArray(new float[] { 0, 1, 1, 1, 1, 0, 0, 0 }));
        measure.put(new PdfName("GPTS"), points);
        measure.put(new PdfName("GCS"), gcs);
        PdfDictionary viewport = new PdfDictionary(new PdfName("Viewport"));
        viewport.put(PdfName.BBOX, new PdfArray(new float[] { 0, 0, size.getWidth(), size.getHeight() }));
        viewport.put(new PdfName("Measure"), measure);
        return viewport;
    }
}
