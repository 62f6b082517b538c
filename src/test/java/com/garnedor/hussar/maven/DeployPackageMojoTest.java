/*
 * Runs the deploy goal headless with a licence file inside a folder that does not exist, and
 * expects each run to end in a MojoFailureException. The first test checks that the run creates
 * that folder; the second checks that the UI model ends at the same frame as the plain run.
 */
package com.garnedor.hussar.maven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The deploy goal with the licence refused, run headless as on a build server.
 */
public class DeployPackageMojoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File licDir;

    @Before
    public void setUp() throws IOException {
        assertTrue(GraphicsEnvironment.isHeadless());
        licDir = tmp.newFolder();
        // Creating and then deleting the folder leaves a unique path that does not yet exist,
        // which the first test relies on.
        assertTrue(licDir.delete());
    }

    private MojoFailureException deploy(boolean uiModel) {
        DeployPackageMojo mojo = new DeployPackageMojo();
        mojo.project = new MavenProject();
        mojo.licFile = new File(licDir, licDir.getName()).getPath();
        mojo.uiModel = uiModel;
        try {
            mojo.execute();
        } catch (MojoFailureException e) {
            return e;
        } catch (Exception e) {
            // Any other exception fails the test, as does returning normally below, so deploy only
            // ever hands back a failure.
            throw new AssertionError(e);
        }
        throw new AssertionError();
    }

    @Test
    public void refusedLicenceCreatesTheLicenceFolderAndFails() {
        assertFalse(licDir.exists());
        deploy(false);
        assertTrue(licDir.isDirectory());
    }

    @Test
    public void uiModelWithNoDisplayFallsBackToWritingTheQrCode() {
        // both runs end where the QR code's write ends, not at the window
        StackTraceElement qrCodeEnd = deploy(false).getStackTrace()[0];
        // A stack trace's top frame is where its exception was made, so equal frames mean both
        // runs failed at the same point.
        assertEquals(qrCodeEnd, deploy(true).getStackTrace()[0]);
    }
}
