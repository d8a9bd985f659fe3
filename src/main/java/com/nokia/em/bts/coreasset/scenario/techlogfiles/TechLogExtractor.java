/*
 * Unpacks an input file into a temporary directory chosen by an id and collects the files that
 * result. The constructor does all the work: it checks the source with FileTypeChecker, sends gzip
 * data to extractGzip and zip data to extractZip, or moves a plain file under the requested name.
 * When nested extraction is on, the two extract methods call each other on what they write, and
 * deleteUnkeptFile removes each intermediate archive afterwards. Archives that the name test in
 * extractZip matches stay packed and are gathered in keptFiles, which the constructor appends to
 * extractedFiles once extraction ends.
 */
package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

import com.nokia.em.bts.rp.master.tool.FileTypeChecker;
import com.nokia.em.poseidon.util.file.TempDirectories;

public class TechLogExtractor {

    /**
     * These five are set by the static block from the first five values it decodes, before any
     * TEXTS entry is filled.
     */
    private static final String FIRST_DECODED_TEXT;
    private static final String FOURTH_DECODED_TEXT;
    private static final String FIFTH_DECODED_TEXT;
    private static final String SECOND_DECODED_TEXT;
    private static final String THIRD_DECODED_TEXT;
    /**
     * Holds the 25 decoded texts, indices 0 to 24, used to build output names, name patterns and
     * log messages.
     */
    private static final String[] TEXTS;

    private File sourceFile;
    /**
     * Output files in the order they are produced; the constructor appends the kept archives last,
     * after every unpacked file.
     */
    private List<File> extractedFiles = new ArrayList<File>();
    /**
     * Archives left packed by extractZip; deleteUnkeptFile skips them, so they survive as results.
     */
    private List<File> keptFiles = new ArrayList<File>();
    /**
     * Passed to the entry filter as well as used to pick the temporary directory.
     */
    private int tempDirId;
    private String fileName;
    /**
     * Stays as given, so extractZip can tell the top-level input apart from nested archives of
     * other names.
     */
    private final String originalFileName;
    private Logger log = Logger.getLogger(getClass());
    /**
     * When false, only the outer layer is unpacked and any archive found inside is returned as a
     * plain file.
     */
    private boolean extractNested = true;
    /**
     * Receives an uppercased file name and the id; true means the archive is kept packed instead
     * of unpacked.
     */
    private BiPredicate<String,Integer> entryFilter;
	private File tempDir;

    /**
     * Same as the four-argument form with nested extraction on.
     */
    public TechLogExtractor(File srcFile, String fileName, int tempDirId) throws IOException {
        this(srcFile, fileName, tempDirId, true);
    }
    
    /**
     * A null filter makes the main constructor fall back to acceptsEntry.
     */
    public TechLogExtractor(File srcFile, String fileName, int tempDirId, boolean recursive) throws IOException {
        this(srcFile, fileName, tempDirId, recursive, null);
    }

    public TechLogExtractor(File srcFile, String fileName, int tempDirId, boolean recursive, BiPredicate<String,Integer> entryFilter) throws IOException {
        this.sourceFile = srcFile;
        this.tempDirId = tempDirId;
        // The id is turned into a string to name the directory; every output file below is created
        // inside it.
        this.tempDir = TempDirectories.getTempDirectory(String.valueOf(this.tempDirId));
        this.fileName = fileName;
        this.originalFileName = fileName;

        this.extractNested = recursive;
        if (entryFilter != null) {
            this.entryFilter = entryFilter;
        } else {
            this.entryFilter = this::acceptsEntry;
        }

        // Gzip is tested before zip, so the source's content, not its name, decides the path
        // taken.
        try {
            if (FileTypeChecker.isGzip(this.sourceFile)) {
                this.extractGzip(this.sourceFile);
            } else {
                if (FileTypeChecker.isZip(this.sourceFile)) {
                    this.extractZip(this.sourceFile, this.fileName);
                } else {
                    // A plain file already bearing the requested name is returned where it is,
                    // with nothing copied or moved.
                    if (sourceFile.getName().equals(fileName)) {
                        this.extractedFiles.add(this.sourceFile);
                    } else {
                        File destFile = new File(tempDir, fileName);
                        destFile.deleteOnExit();
                        // A stale file of the same name is deleted first; a failed delete is only
                        // logged and the move is still tried.
                        if (destFile.exists() && !destFile.delete()) {
                            this.log.error(TEXTS[23] + fileName + TEXTS[22]);
                        }
                        // The source is moved, not copied, and destFile is returned even when the
                        // move fails and only an error is logged.
                        if (!this.sourceFile.renameTo(destFile)) {
                            this.log.error(TEXTS[20] + sourceFile.getName() + TEXTS[24] + fileName + TEXTS[21]);
                        }
                        this.extractedFiles.add(destFile);
                    }
                }
            }
        } catch (IOException ex) {
            throw ex;
        }
        // Kept archives go after all extracted files, so callers see them at the end of the list.
        this.extractedFiles.addAll(this.keptFiles);
    }

    // Default filter: accepts a name only when an id is given and the name matches neither id-based pattern
    private Boolean acceptsEntry(String fileName, Integer tempDirId) {
        // extractZip passes the int id boxed, so from there it is never null and the false branch
        // below is not reached.
        if (tempDirId != null) {
            // This is a regular-expression match over the whole name with the id spliced between
            // two texts, while the next test is exact equality.
            if (fileName.matches((TEXTS[11]) + tempDirId + (TEXTS[14]))) {
                return false;
            }
            if (fileName.equals((TEXTS[12]) + tempDirId + (TEXTS[13]))) {
                return false;
            }
            return true;
        }
        return false;
    }
	
    /**
     * Decompresses one gzip file into the temporary directory, then, if nested extraction is on,
     * unpacks the result again when it is itself an archive.
     */
    private void extractGzip(File srcFile) throws IOException {
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        FileOutputStream fout = null;
        GZIPInputStream gzin = null;
        String fileName = srcFile.getName();
        // A source name with either prefix and the given suffix takes the requested file name
        // instead of its own.
        if ((fileName.startsWith(TEXTS[8]) || fileName.startsWith(TEXTS[1])) && fileName.endsWith(TEXTS[5])) {
            fileName = this.fileName;
        }
        // The output name is cut at the last occurrence of a marker; in the second branch a suffix
        // is added back unless another marker is still present.
        if (fileName.toLowerCase().lastIndexOf(TEXTS[2]) != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf(TEXTS[7]));
        } else {
            if (fileName.toLowerCase().lastIndexOf(TEXTS[9]) != -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf(TEXTS[4]));
                if (fileName.toLowerCase().lastIndexOf(TEXTS[10]) == -1) {
                    fileName = fileName.concat(TEXTS[3]);
                }
            }
        }
        // The output goes to the temporary directory under the derived name, replacing any file
        // already there.
        File file = new File(this.tempDir, fileName);
        file.deleteOnExit();
        gzin = new GZIPInputStream(new FileInputStream(srcFile));
        fout = new FileOutputStream(file);
        int count = 0;
        // Copies in 1024-byte chunks until read reports no more bytes.
        while ((count = gzin.read(buffer)) > 0) {
            fout.write(buffer, 0, count);
        }
        gzin.close();
        fout.close();
        try {
            // Here gzip is checked before zip; extractZip checks in the opposite order. The
            // decompressed intermediate file is deleted once its contents are out, unless it was
            // kept.
            if (this.extractNested) {
                if (FileTypeChecker.isGzip(file)) {
                    this.extractGzip(file);
                    this.deleteUnkeptFile(file);
                    return;
                }
            }
            if (this.extractNested && FileTypeChecker.isZip(file)) {
                this.extractZip(file, fileName);
                this.deleteUnkeptFile(file);
                return;
            }
            this.extractedFiles.add(file);
        } catch (IOException ex) {
            this.log.error(TEXTS[0] + file.getName() + TEXTS[6] + ex.getMessage());
            this.extractedFiles.add(file);
        }
    }

    /**
     * Either keeps the archive packed, when its name passes the filter, or writes every file entry
     * into the temporary directory and recurses into entries that are archives.
     */
    private void extractZip(File srcFile, String fileName) throws IOException {
        FileInputStream fis;
        ZipInputStream zipIs;
        String upperName = fileName.toUpperCase();
        // Matching is on the uppercased name, so case in the name does not affect the suffix test
        // or the filter.
        if (upperName.endsWith(TEXTS[15]) && this.entryFilter.test(upperName, this.tempDirId)) {
        	boolean hasSkipSuffix = srcFile.getName().toLowerCase().endsWith(TEXTS[16]);
            this.log.debug(TEXTS[19] + fileName);
            // An archive with the skip suffix, or the top-level input itself, is neither unpacked
            // nor listed; any other match is recorded as kept.
            if (hasSkipSuffix || srcFile.getName().equals(this.originalFileName)) {
                return;
            }
            this.keptFiles.add(srcFile);
            return;
        }
        try {
            fis = new FileInputStream(srcFile);
            zipIs = new ZipInputStream(fis);
        } catch (IOException ex) {
            throw ex;
        }
        ZipEntry entry = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        // The trailing separator stops a sibling directory whose name shares the prefix, such as
        // "55" beside "5", from passing the check below.
        String targetDirPath = this.tempDir.getCanonicalPath() + File.separator;
        while ((entry = zipIs.getNextEntry()) != null) {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            File file = new File(this.tempDir, entry.getName());
            // entries whose names lead outside the temp directory are not written
            if (!file.getCanonicalPath().startsWith(targetDirPath)) {
                this.log.error("Skipping zip entry outside the target directory: " + entry.getName());
                continue;
            }
            // folders are made for the files inside them
            if (entry.isDirectory()) {
                continue;
            }
            // Parent folders come from the entry path, since directory entries themselves are
            // skipped.
            file.getParentFile().mkdirs();
            file.deleteOnExit();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos, bufferSize);
            int count = 0;
            // Reads until -1, which ZipInputStream returns at the end of the current entry, not
            // the whole archive.
            while ((count = zipIs.read(buffer, 0, bufferSize)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            bos.close();
            fos.close();
            try {
                // A nested zip is handled under its own simple name, so the name test above
                // applies to it too. The written entry is removed afterwards unless it was kept.
                if (this.extractNested) {
                    if (FileTypeChecker.isZip(file)) {
                        this.extractZip(file, file.getName());
                        this.deleteUnkeptFile(file);
                        continue;
                    }
                }
                if (this.extractNested && FileTypeChecker.isGzip(file)) {
                    this.extractGzip(file);
                    this.deleteUnkeptFile(file);
                    continue;
                }
                this.extractedFiles.add(file);
            } catch (IOException ex) {
                this.log.error(TEXTS[17] + file.getName() + TEXTS[18] + ex.getMessage());
                this.extractedFiles.add(file);
            }
        }
        // Closing the ZipInputStream also closes the FileInputStream under it.
        zipIs.close();
    }

    /**
     * A file that cannot be deleted now is scheduled for deletion when the JVM exits; kept
     * archives are left alone.
     */
    private void deleteUnkeptFile(File file) {
        if (!this.keptFiles.contains(file) && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * Returns the live list itself, so a caller's changes alter this object's results.
     */
    public List<File> getExtractedFiles() {
        return this.extractedFiles;
    }

    public File getSourceFile() {
        return this.sourceFile;
    }

    // Decodes the class's text constants (XOR with a repeating five-value key)
    static {
        // The array has one slot per decode step from the default case through case 23, 25 in all.
        String[] texts = new String[25];
        String firstText = null;
        String secondText = null;
        String thirdText = null;
        String fourthText = null;
        String fifthText = null;
        int index = 0;
        String encoded = "";
        // Steps run 24, 25, 26, 27, 28 to fill the five named texts, then -1 hits the default case
        // for texts[0], then 0 through 23 fill texts[1] to texts[24].
        int step = 24;
        decode:
        while (true) {
            char[] data = encoded.toCharArray();
            int length = data.length;
            int pos = 0;
            // a string of one character is decoded once before the length check
            boolean skipCheck = length == 1;
            while (skipCheck || length > pos) {
                int value = data[pos];
                // The key value is picked by position modulo five; position 7, for instance, uses
                // the value of case 2.
                switch (pos % 5) {
                    case 0: {
                        value ^= 56;
                        break;
                    }
                    case 1: {
                        value ^= 87;
                        break;
                    }
                    case 2: {
                        value ^= 60;
                        break;
                    }
                    case 3: {
                        value ^= 33;
                        break;
                    }
                    default: {
                        value ^= 67;
                        break;
                    }
                }
                data[pos] = (char) value;
                ++pos;
                skipCheck = false;
            }
            // Interning makes equal decoded texts share one String instance.
            String decoded = new String(data).intern();
            // Each case stores the decoded text, sets the next slot and step, and clears encoded
            // before the next pass.
            switch (step) {
                case 0: {
                    texts[index] = decoded;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;
                }
                case 1: {
                    texts[index] = decoded;
                    index = 3;
                    encoded = "";
                    step = 2;
                    continue;
                }
                case 2: {
                    texts[index] = decoded;
                    index = 4;
                    encoded = "";
                    step = 3;
                    continue;
                }
                case 3: {
                    texts[index] = decoded;
                    index = 5;
                    encoded = "";
                    step = 4;
                    continue;
                }
                case 4: {
                    texts[index] = decoded;
                    index = 6;
                    encoded = "";
                    step = 5;
                    continue;
                }
                case 5: {
                    texts[index] = decoded;
                    index = 7;
                    encoded = "";
                    step = 6;
                    continue;
                }
                case 6: {
                    texts[index] = decoded;
                    index = 8;
                    encoded = "";
                    step = 7;
                    continue;
                }
                case 7: {
                    texts[index] = decoded;
                    index = 9;
                    encoded = "";
                    step = 8;
                    continue;
                }
                case 8: {
                    texts[index] = decoded;
                    index = 10;
                    encoded = "";
                    step = 9;
                    continue;
                }
                case 9: {
                    texts[index] = decoded;
                    index = 11;
                    encoded = "";
                    step = 10;
                    continue;
                }
                case 10: {
                    texts[index] = decoded;
                    index = 12;
                    encoded = "";
                    step = 11;
                    continue;
                }
                case 11: {
                    texts[index] = decoded;
                    index = 13;
                    encoded = "";
                    step = 12;
                    continue;
                }
                case 12: {
                    texts[index] = decoded;
                    index = 14;
                    encoded = "";
                    step = 13;
                    continue;
                }
                case 13: {
                    texts[index] = decoded;
                    index = 15;
                    encoded = "";
                    step = 14;
                    continue;
                }
                case 14: {
                    texts[index] = decoded;
                    index = 16;
                    encoded = "";
                    step = 15;
                    continue;
                }
                case 15: {
                    texts[index] = decoded;
                    index = 17;
                    encoded = "";
                    step = 16;
                    continue;
                }
                case 16: {
                    texts[index] = decoded;
                    index = 18;
                    encoded = "";
                    step = 17;
                    continue;
                }
                case 17: {
                    texts[index] = decoded;
                    index = 19;
                    encoded = "";
                    step = 18;
                    continue;
                }
                case 18: {
                    texts[index] = decoded;
                    index = 20;
                    encoded = "";
                    step = 19;
                    continue;
                }
                case 19: {
                    texts[index] = decoded;
                    index = 21;
                    encoded = "";
                    step = 20;
                    continue;
                }
                case 20: {
                    texts[index] = decoded;
                    index = 22;
                    encoded = "";
                    step = 21;
                    continue;
                }
                case 21: {
                    texts[index] = decoded;
                    index = 23;
                    encoded = "";
                    step = 22;
                    continue;
                }
                case 22: {
                    texts[index] = decoded;
                    index = 24;
                    encoded = "";
                    step = 23;
                    continue;
                }
                // The last slot, texts[24], ends the loop; no other case breaks out.
                case 23: {
                    texts[index] = decoded;
                    break decode;
                }
                case 24: {
                    firstText = decoded;
                    encoded = "";
                    step = 25;
                    continue;
                }
                case 25: {
                    secondText = decoded;
                    encoded = "";
                    step = 26;
                    continue;
                }
                case 26: {
                    thirdText = decoded;
                    encoded = "";
                    step = 27;
                    continue;
                }
                case 27: {
                    fourthText = decoded;
                    encoded = "";
                    step = 28;
                    continue;
                }
                case 28: {
                    fifthText = decoded;
                    encoded = "";
                    step = -1;
                    continue;
                }
                // Reached once, from step -1, and starts the TEXTS sequence at index 0.
                default: {
                    texts[index] = decoded;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
                }
            }
        }
        // The finals are assigned only after the loop, because Java allows only one assignment to
        // each static final.
        FIRST_DECODED_TEXT = firstText;
        SECOND_DECODED_TEXT = secondText;
        THIRD_DECODED_TEXT = thirdText;
        FOURTH_DECODED_TEXT = fourthText;
        FIFTH_DECODED_TEXT = fifthText;
        TEXTS = texts;
    }
}
