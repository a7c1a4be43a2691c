/*
 * Checks that ProjectApi refuses to hand out an instance before one is installed. It then takes a
 * project file through the installed implementation: open, validate, fill in a missing parameter,
 * save, reopen, build, and reject a file that is not a project. All files live in a temporary
 * folder, and every path is resolved against its root.
 */
package com.mathworks.project.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.project.impl.ProjectApiImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectApiTest {

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @Test
    public void theInstalledEngineOpensValidatesSavesAndBuildsAProject() throws Exception {
        // Clearing the instance first makes getInstance fail with the "not been installed"
        // message, whatever an earlier test installed.
        ProjectApi.setInstance(null);
        try {
            ProjectApi.getInstance();
            fail("nothing installed yet");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("not been installed"));
        }
        ProjectApi.setInstance(new ProjectApiImpl());
        final File main = fFolder.newFile("main.m");
        final File prj = fFolder.newFile("app.prj");
        Files.write(prj.toPath(), ("<deployment-project><configuration name=\"app\" target=\"t\" target-name=\"T\">"
                + "<param.appname></param.appname><fileset.main><file>main.m</file></fileset.main>"
                + "</configuration></deployment-project>").getBytes(StandardCharsets.UTF_8));
        final ProjectApi api = ProjectApi.getInstance();
        final WritableConfiguration conf = api.openProject(prj);
        // The empty param.appname gives exactly one validation problem. Once it is set to "app",
        // the list must be empty.
        assertEquals(1, api.validate(conf, fFolder.getRoot(), false).size());
        conf.setParamAsString("param.appname", "app");
        assertTrue(api.validate(conf, fFolder.getRoot(), false).isEmpty());
        api.saveProject(conf, prj);
        assertEquals("app", api.openProject(prj).getParamAsString("param.appname"));
        final List<File> built = api.createBuildProcess(conf, fFolder.getRoot()).run();
        // The build places the main file in a folder named after the app under the root, giving
        // root/app/main.m as the only result.
        assertEquals(List.of(new File(new File(fFolder.getRoot(), "app"), main.getName())), built);
        try {
            // main.m is an empty file, so opening it as a project must raise
            // InvalidFormatException.
            api.openProject(main);
            fail("not a project file");
        } catch (InvalidFormatException e) {
            assertTrue(e.getMessage().contains("not a project file"));
        }
    }
}
