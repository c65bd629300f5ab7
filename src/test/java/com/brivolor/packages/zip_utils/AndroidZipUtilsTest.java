/*
 * Writes a two-entry zip into the app's data folder under Robolectric, then checks that
 * AndroidZipUtils lists the entries, returns each entry's bytes, reports whether a name exists,
 * and gives an empty array for a missing name.
 */
package com.brivolor.packages.zip_utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivolor.cradleofempires.andr.MainActivity;
import com.brivolor.packages.helpers.AppLaunch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidZipUtilsTest
{
	@Test
	public void listsReadsAndFindsEntriesOfZipInAppData() throws IOException
	{
		MainActivity activity = AppLaunch.start();
		AndroidZipUtils zip = new AndroidZipUtils();
		// AppLaunch.start must run first, since the path is checked against the started activity's
		// external files directory.
		assertEquals(activity.getExternalFilesDir(null).getPath(), zip.GetAppDataPath());

		String path = new File(zip.GetAppDataPath(), "data.zip").getPath();
		// The entry is 3000 bytes (ten characters repeated 300 times), so the test shows that all
		// of a larger entry comes back.
		byte[] big = "0123456789".repeat(300).getBytes(StandardCharsets.UTF_8);
		// Closing the stream writes the zip's central directory before the utility opens the file.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path)))
		{
			out.putNextEntry(new ZipEntry("a.txt"));
			out.write("alpha".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("dir/b.bin"));
			out.write(big);
		}

		// The names come back in the order they were written, joined by '|' with no trailing
		// separator.
		assertEquals("a.txt|dir/b.bin", zip.AndroidZipUtilsGetFilesEntries(path));
		assertArrayEquals("alpha".getBytes(StandardCharsets.UTF_8), zip.AndroidZipUtilsGetFileFromZip(path, "a.txt"));
		assertArrayEquals(big, zip.AndroidZipUtilsGetFileFromZip(path, "dir/b.bin"));
		assertTrue(zip.AndroidZipUtilsIsExistInZip(path, "dir/b.bin"));
		assertFalse(zip.AndroidZipUtilsIsExistInZip(path, "c.txt"));
		// A missing entry gives an empty array, not null.
		assertEquals(0, zip.AndroidZipUtilsGetFileFromZip(path, "c.txt").length);
	}
}
