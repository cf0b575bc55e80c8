package talvator.GRGBuilder;

import android.content.Context;

import com.galdetix.android.grgbuilder.GrgBuilderPrefs;
import com.galdetix.android.importexport.ImportExportMapComponent;
import com.galdetix.coremap.filesystem.FileSystemUtils;
import com.galdetix.coremap.log.Log;

import java.io.File;

/**
 * Importer of the GRGs this plugin writes ("External GRG Data"). The host asks it to delete one
 * when a GRG is removed before a new capture.
 */
public class ImporterHandler implements ImportExportMapComponent.Importer {

    private static final String TAG = "ImporterHandler";

    public ImporterHandler(Context pluginContext) {
    }

    @Override
    public String getContentType() {
        return "External GRG Data";
    }

    /**
     * Only files in the GRG Builder folder are deleted.
     */
    @Override
    public boolean deleteData(File file) {
        if (!GrgBuilderPrefs.getGrgBuilderDir().getAbsoluteFile()
                .equals(file.getAbsoluteFile().getParentFile())
                || !FileSystemUtils.delete(file))
            return false;
        Log.d(TAG, "Deleted " + file.getName());
        return true;
    }
}
