package talvator.GRGBuilder;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.galdetix.coremap.maps.coords.GeoCalculations;
import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.Test;

public class DatumTransformTest {

    @Test
    public void nad83LiesAboutAMetreFromWgs84InItsAreaAndNowhereElse() {
        GeoPoint denver = new GeoPoint(39.7392, -104.9903);
        double shift = GeoCalculations.distanceTo(denver,
                DatumTransform.convert(denver, DatumTransform.PARAMETERS));
        assertTrue("shift " + shift, shift > 0.3 && shift < 3);
        assertThrows(IllegalArgumentException.class, () -> DatumTransform.convert(
                new GeoPoint(48.8584, 2.2945), DatumTransform.PARAMETERS));
    }

    @Test
    public void mgrsOfConvertedPointCountsInTheOriginalsZone() {
        // Zone 18 begins at 78 W; the converted point lies just across, in zone 17
        GeoPoint original = new GeoPoint(38.9, -77.99999);
        GeoPoint converted = new GeoPoint(38.9, -78.00002);
        String mgrs = MgrsConverter.toMgrs(converted, original).toString();
        assertTrue(mgrs, mgrs.startsWith("18S"));
    }
}
