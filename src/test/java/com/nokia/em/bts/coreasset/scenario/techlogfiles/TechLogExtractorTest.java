/*
 * Checks that TechLogExtractor decompresses a gzip source under the given name, unpacks a zip
 * entry by entry under a filter, and lists or moves a plain file. Each test builds its source in a
 * JUnit temporary folder and compares getExtractedFiles with paths under the directory for id 41.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.poseidon.util.file.TempDirectories;

public class TechLogExtractorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every extractor below gets id 41 and is expected to write here, so this argument and those
	 * ids must change together.
	 */
	private final File tempDir = TempDirectories.getTempDirectory("41");

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void aGzipFileIsUnpackedUnderTheGivenName() throws Exception {
		File source = folder.newFile("bts.gz");
		// try-with-resources closes the gzip stream before extraction, which writes the gzip
		// trailer; without it the source would be incomplete.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(source))) {
			out.write("log line".getBytes("UTF-8"));
		}

		List<File> files = new TechLogExtractor(source, "techlog.txt", 41).getExtractedFiles();

		assertEquals(Collections.singletonList(new File(tempDir, "techlog.txt")), files);
		assertEquals("log line", text(files.get(0)));
	}

	@Test
	public void aZipGivesItsEntriesInsideTheFolderUnlessTheFilterSkipsIt() throws Exception {
		File source = folder.newFile("bts.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
			for (String name : new String[] { "a.txt", "../outside-41.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
				out.closeEntry();
			}
		}

		// With a filter that answers false for every name and id, a.txt is extracted; the
		// three-argument constructor below gives an empty list for the same zip.
		List<File> files = new TechLogExtractor(source, "bts.zip", 41, true, (name, id) -> false).getExtractedFiles();

		assertEquals(Collections.singletonList(new File(tempDir, "a.txt")), files);
		assertEquals("a.txt", text(files.get(0)));
		// The entry named ../outside-41.txt is neither returned nor written one level above the
		// directory.
		assertFalse(new File(tempDir.getParentFile(), "outside-41.txt").exists());
		assertTrue(new TechLogExtractor(source, "bts.zip", 41).getExtractedFiles().isEmpty());
	}

	@Test
	public void aZipsFoldersAreMadeForTheFilesTheyHold() throws Exception {
		File source = folder.newFile("bts.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source))) {
			// The directory entry is not returned itself; only the file is listed, and reading it
			// proves sub41 was created.
			out.putNextEntry(new ZipEntry("sub41/"));
			out.putNextEntry(new ZipEntry("sub41/b.txt"));
			out.write("b".getBytes("UTF-8"));
			out.closeEntry();
		}

		List<File> files = new TechLogExtractor(source, "bts.zip", 41, true, (name, id) -> false).getExtractedFiles();

		assertEquals(Collections.singletonList(new File(tempDir, "sub41/b.txt")), files);
		assertEquals("b", text(files.get(0)));
	}

	@Test
	public void aPlainFileIsMovedUnderTheGivenNameOrListedInPlace() throws Exception {
		File source = folder.newFile("bts.log");
		Files.write(source.toPath(), "log line".getBytes("UTF-8"));

		// This call must run before the rename below, which moves the source away; when the name
		// matches the source, the source is returned where it is.
		assertEquals(Collections.singletonList(source), new TechLogExtractor(source, "bts.log", 41).getExtractedFiles());

		List<File> files = new TechLogExtractor(source, "renamed.log", 41).getExtractedFiles();
		assertEquals(Collections.singletonList(new File(tempDir, "renamed.log")), files);
		assertEquals("log line", text(files.get(0)));
		assertFalse(source.exists());
	}
}
