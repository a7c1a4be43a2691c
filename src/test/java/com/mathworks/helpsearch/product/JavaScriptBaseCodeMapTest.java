/*
 * Runs JavaScriptBaseCodeMap.main on a copied doc fixture with an added base-code properties file,
 * then checks the basecodes.js it writes into the help folder. The script must open with a
 * BaseCodeMap constructor whose global list holds the product that has no base codes. Each single
 * base code must map to its products, products that need several base codes go in the multi
 * object, and the add-on handler must be present.
 */
package com.mathworks.helpsearch.product;

import static org.junit.Assert.assertTrue;

import com.mathworks.help.helpui.DocFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * basecodes.js written from a doc set's products and base codes: a product without base codes is
 * global, one base code maps simply, base codes joined by + must all be there.
 */
public class JavaScriptBaseCodeMapTest {
    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void writesTheGlobalSimpleAndMultipleMappingsOfTheDocSet() throws Exception {
        final File docSetDir = DocFixture.copyDoc(fFolder.newFolder("doc"));
        // The value PL|SG+PL gives plotting two alternatives: PL alone, which lands in the simple
        // map, and SG+PL, which lands in multi as an array of both codes.
        Files.write(new File(docSetDir, "basecodes.properties").toPath(), "plotting=PL|SG+PL\n".getBytes(StandardCharsets.UTF_8));
        final File helpDir = fFolder.newFolder("help");
        // The output folder comes first in the arguments, the doc set folder second.
        JavaScriptBaseCodeMap.main(new String[] {helpDir.getPath(), docSetDir.getPath()});
        final String script = new String(Files.readAllBytes(new File(helpDir, "basecodes.js").toPath()), StandardCharsets.UTF_8);
        assertTrue(script, script.startsWith("function BaseCodeMap() {\n    this.global = [\"signal\"];\n"));
        assertTrue(script, script.contains("\"PL\":[\"plotting\"],"));
        assertTrue(script, script.contains("this.multi = {\n        \"plotting\":[\"SG\",\"PL\"]\n    };"));
        assertTrue(script, script.contains("function handleAddOns(addOns) {"));
    }
}
