package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAProcess;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Waits for the data reception.
 */
public class ReceiveHandlerGrv extends ReceiveHandler {
    /** Buffer size for reading data from the VM. */
    private final static int BUF_SIZE = 32768;

    private final ByteArrayOutputStream data;

    /**
     * Backs bb, so bytes the channel reads into bb are taken from here in completed(); one read
     * brings at most BUF_SIZE bytes.
     */
    private final byte[] tmpdata = new byte[BUF_SIZE];

    private final ByteBuffer bb;

    /**
     * Constructor.
     */
    public ReceiveHandlerGrv(final UAProcess vm) {
        super(vm);
        this.bb = ByteBuffer.wrap(this.tmpdata);
        this.data = new ByteArrayOutputStream();
    }

    @Override
    public void go() {
        if (this.vm.hasDataReady()) {
            // Data is already available: no read is needed.
            this.vm.clearReceiveHandler();
            logger.debug("VM data ready, call vmReceiveComplete", this.vm);
            this.vm.vmReceiveComplete(null, false);
            return;
        }

        try {
            // Reset position and limit of the read buffer
            bb.clear();
            // Asynchronous read; the result is handled by completed().
            logger.debug("Waiting data from vm", this.vm);
            this.vm.getDvmChannel().read(this.bb, this.vm, this);
        } catch (final Exception e) {
            this.vm.clearReceiveHandler();
            logger.error("Read failed: exception thrown: ", this.vm, e);
        }
    }

    @Override
    public void completed(final Integer result, final UAProcess vm) {
        logger.debug("Data received", vm, "length=", result.intValue());
        int len = result;
        // len = -1 at end of stream
        if (len > 0) {
            this.data.write(this.tmpdata, 0, len);
        }
        vm.clearReceiveHandler();

        // The second argument is true when the read hit end of stream or returned nothing; data is
        // then empty, since it is reset after every completion.
        vm.vmReceiveComplete(this.data, len <= 0);
        // The same stream is reused for every read, so vmReceiveComplete must use its contents
        // before returning.
        this.data.reset();
    }
}
