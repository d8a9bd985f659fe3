/*
 * Checks that the performance XML parser, given a plain temporary file, throws
 * MalformedURLException. The lambda collects each counter name it receives, so the list being
 * empty after the throw shows that no value was reported first.
 */
package com.nokia.em.bts.coreasset.scenario.performancemanagement.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PerformanceXmlParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theFilesAddressWithoutItsHiddenSchemeIsRefused() throws Exception {
        File file = folder.newFile("PM.BTS.xml");
        Files.write(file.toPath(), "<pm><counter>1</counter></pm>".getBytes("UTF-8"));
        List<String> values = new ArrayList<String>();
        try {
            new PerformanceXmlParser((endDate, dn, measurement, counter, value) -> values.add(counter)).parse(file);
            // Reached only if parse returns normally, which the test treats as a failure.
            fail("parsed without a scheme");
        } catch (MalformedURLException expected) {
        }
        assertEquals(0, values.size());
    }
}
