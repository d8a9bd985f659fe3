package com.nokia.em.bts.coreasset.scenario.licencemanagement;

import static com.nokia.em.bts.coreasset.scenario.ResultRecorder.ack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.DownloadRequest;
import com.nokia.em.bts.coreasset.message.ExtendedModeNodeParser;
import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferFactory;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferSession;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class LicenceScenario3Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<FileTransferSession> sessions = new CopyOnWriteArrayList<FileTransferSession>();
    /**
     * The anonymous subclass wraps getFileTransferFactory so each created session is also added to
     * sessions. CopyOnWriteArrayList lets the scenario thread add while the test thread reads.
     */
    private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false) {
        @Override
        public FileTransferFactory getFileTransferFactory() {
            return new FileTransferFactory(getBts().getFolder()) {
                @Override
                public FileTransferSession createSession() {
                    FileTransferSession session = super.createSession();
                    sessions.add(session);
                    return session;
                }
            };
        }
    };
    private final BtsStandIn bts = connection.getBts();
    private final RecordingHandler handler = new RecordingHandler();

    @After
    public void leaveSnapshotMode() {
        CoreAssetFactory.setSnapshotEnabled(false);
    }

    private String licenceFile() throws Exception {
        return folder.newFile("licence.xml").getPath();
    }

    private void upload(String path) {
        new LicenceScenario3(connection, handler, path, BtsMessage.DestinationType.BTS).start();
    }

    /** Waits until the last session no longer serves its folder. */
    private void expectSessionClosed() throws InterruptedException {
        // Only the newest session is checked, so call this right after the upload it belongs to.
        // getPort throwing IllegalStateException counts as closed, and 500 tries of 10 ms bound
        // the wait.
        FileTransferSession session = sessions.get(sessions.size() - 1);
        for (int i = 0; i < 500; i++) {
            try {
                session.getPort();
            } catch (IllegalStateException closed) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("session still open");
    }

    @Test
    public void anAcknowledgedFileIsAccepted() throws Exception {
        String path = licenceFile();
        // The acknowledgement comes first. The ExtendedModeNodeParser reply with 36 then makes the
        // scenario report downloadAccepted.
        bts.script(DownloadRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>"),
                new ExtendedModeNodeParser(id, 36) });
        upload(path);
        handler.expect("requestAcknowledged", path);
        handler.expect("downloadAccepted", path);
        // The whole upload sends exactly one request, the DownloadRequest.
        assertEquals(1, bts.getRequests().size());
        assertTrue(bts.getRequests().get(0) instanceof DownloadRequest);
    }

    @Test
    public void aFailureModeOrAnotherSecondReplyFailTheDownload() throws Exception {
        String path = licenceFile();
        // With 80 in place of 36, the second reply fails the download with 4. A RejectMessage as
        // the second reply gives 5.
        bts.script(DownloadRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>"),
                new ExtendedModeNodeParser(id, 80) });
        upload(path);
        handler.expect("requestAcknowledged", path);
        handler.expect("downloadFailed", path, 4);

        bts.script(DownloadRequest.class, (id, request) -> new BtsMessage[] { ack(id, "<success>true</success>"),
                new RejectMessage(id) });
        upload(path);
        handler.expect("requestAcknowledged", path);
        handler.expect("downloadFailed", path, 5);
    }

    @Test
    public void aRefusalOrAnotherFirstReplyEndTheRequest() throws Exception {
        String path = licenceFile();
        // A refusal carrying an errorText ends as requestRejected, and the rejection below ends as
        // downloadFailed 5. In both cases the session is closed.
        bts.script(DownloadRequest.class, (id, request) -> new BtsMessage[] { ack(id,
                "<success>false</success><errorText>no room</errorText>") });
        upload(path);
        handler.expect("requestRejected", path);
        expectSessionClosed();

        bts.script(DownloadRequest.class, (id, request) -> new BtsMessage[] { new RejectMessage(id) });
        upload(path);
        handler.expect("downloadFailed", path, 5);
        expectSessionClosed();
    }

    @Test
    public void aMissingFolderAFailedSendOrTheSnapshotModeFailTheUpload() throws Exception {
        // The file's parent folder does not exist, and the upload fails with 6.
        String missing = new File(new File(folder.getRoot(), "missing"), "licence.xml").getPath();
        upload(missing);
        handler.expect("downloadFailed", missing, 6);

        String path = licenceFile();
        bts.script(DownloadRequest.class, (id, request) -> {
            throw new IllegalArgumentException("refused");
        });
        upload(path);
        handler.expect("downloadFailed", path, 9);

        CoreAssetFactory.setSnapshotEnabled(true);
        upload(path);
        handler.expect("downloadFailed", path, 10);
        assertEquals(1, bts.getRequests().size());
    }
}
