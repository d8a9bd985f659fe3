package com.nokia.em.bts.coreasset.scenario.performancemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.nokia.em.bts.rp.master.connection.BTSConnectionImpl;
import com.nokia.em.bts.rp.master.connection.BtsStandIn;
import com.nokia.em.bts.rp.master.filetransfer.FileRequest;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferRequest;
import com.nokia.em.bts.rp.master.message.NotificationResponse;
import com.nokia.em.bts.rp.master.message.PerformanceNotification;
import com.nokia.em.bts.rp.master.message.RejectMessage;

public class PerformanceNotificationHandlerTest {

    private final BTSConnectionImpl connection = new BTSConnectionImpl(null, false);
    private final BtsStandIn bts = connection.getBts();
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();
    private final PerformanceNotificationHandler handler = new PerformanceNotificationHandler(connection);

    {
        handler.setFileListener(new FileListener() {
            public void onBegin() {
                calls.add("onBegin");
            }

            public void onEnd() {
                calls.add("onEnd");
            }

            public void onFileReady(String quarter, File file) {
                calls.add("onFileReady " + quarter);
            }
        });
    }

    private void expect(String call) throws InterruptedException {
        assertEquals(call, calls.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aNotificationWithoutFilesIsAnswered() throws Exception {
        // Notification 7 with no files: the listener sees begin then end, and exactly one
        // NotificationResponse goes back carrying the same id 7.
        bts.sendNotification(new PerformanceNotification(7, new FileRequest[0]));
        expect("onBegin");
        expect("onEnd");
        assertEquals(1, bts.getRequests().size());
        assertTrue(bts.getRequests().get(0) instanceof NotificationResponse);
        assertEquals(7, bts.getRequests().get(0).getId());
    }

    @Test
    public void aNewConnectionReplacesTheOldOne() throws Exception {
        BTSConnectionImpl other = new BTSConnectionImpl(null, false);
        handler.setConnection(other);
        bts.sendNotification(new PerformanceNotification(7, new FileRequest[0]));
        other.getBts().sendNotification(new PerformanceNotification(8, new FileRequest[0]));
        expect("onBegin");
        expect("onEnd");
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, other.getBts().getRequests().size());
        assertEquals(8, other.getBts().getRequests().get(0).getId());
    }

    @Test
    public void anotherNotificationIsIgnoredAndAnAnnouncedFileEndsTheHandling() throws Exception {
        FileTransferRequest file = new FileTransferRequest();
        file.setPath("/ram/pm/2024/0115/1200/rnc/PM.BTS.xml");
        bts.sendNotification(new RejectMessage(3));
        // the hidden path separator makes the file's name unreadable: nothing is fetched or answered
        bts.sendNotification(new PerformanceNotification(8, new FileRequest[] { file }));
        bts.sendNotification(new PerformanceNotification(9, new FileRequest[0]));
        // The reject adds no callback; the two notifications each bring a begin, but only one end
        // follows.
        expect("onBegin");
        expect("onBegin");
        expect("onEnd");
        assertNull(calls.poll());
        // Only notification 9 is answered, matching its id.
        assertEquals(1, bts.getRequests().size());
        assertEquals(9, bts.getRequests().get(0).getId());
    }
}
