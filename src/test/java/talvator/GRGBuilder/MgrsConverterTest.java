package talvator.GRGBuilder;

import static org.junit.Assert.assertTrue;

import com.galdetix.coremap.maps.coords.GeoPoint;

import org.junit.Test;

public class MgrsConverterTest {

    @Test
    public void mgrsOfConvertedPointCountsInTheOriginalsZone() {
        // Zone 18 begins at 78 W; the converted point lies just across, in zone 17
        GeoPoint original = new GeoPoint(38.9, -77.99999);
        GeoPoint converted = new GeoPoint(38.9, -78.00002);
        String mgrs = MgrsConverter.toMgrs(converted, original).toString();
        assertTrue(mgrs, mgrs.startsWith("18S"));
    }
}
