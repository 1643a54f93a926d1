package land.meditation.meditator.handler;

import android.content.Context;

import java.io.File;

public class DownloadSaveTrack {

	private Context context;

	public DownloadSaveTrack(Context context) {
		this.context = context;
	}

	// The file name at the end of the track's URL
	public String getTrackName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	// Whether the track was downloaded into the app's external files folder
	public boolean checkExists(String trackName) {
		// Checks the same folder that downloads save into, by file name only.
		return new File(context.getExternalFilesDir(null), trackName).exists();
	}
}
