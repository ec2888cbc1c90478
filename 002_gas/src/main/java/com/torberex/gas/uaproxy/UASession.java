package com.torberex.gas.uaproxy;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMListener;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.config.Configuration;
import com.torberex.gas.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A UA session: its tasks by application id (0 for the DVM the session started, then one per child
 * program a DVM starts) and the new tasks not yet announced to the client.
 */
public class UASession implements DVMListener {
    private final String id;
    private final Logger logger;
    private final int keepAlive;
    private final DVMLauncher launcher;
    private final Map<Integer, UAProcess> apps = new ConcurrentHashMap<Integer, UAProcess>();
    private final List<Integer> newTasks = new ArrayList<Integer>();
    private int nextAppId = 1;

    UASession(final String id, final Configuration app, final DVMLauncher launcher) {
        this.id = id;
        this.logger = app.getLogger();
        this.keepAlive = app.getKeepAliveTimeout();
        this.launcher = launcher;
    }

    public String getId() {
        return this.id;
    }

    Logger getLogger() {
        return this.logger;
    }

    int getKeepAlive() {
        return this.keepAlive;
    }

    /** Launches the session's first DVM (application id 0); null on failure. */
    public UAProcess launch() {
        final UAProcess vm = new UAProcess(this.id, this, null);
        vm.appId = 0;
        this.apps.put(0, vm);
        if (!this.launcher.launchDVM(vm)) {
            vm.release();
            return null;
        }
        return vm;
    }

    /** The task of an appId parameter, null if there is none. */
    public UAProcess getProcess(final String appId) {
        try {
            return this.apps.get(Integer.parseInt(appId));
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /**
     * Adds X-TorbeRex-NewTask for each task started since the last answer. A child program connects
     * before its parent answers, so a DVM that has connected is registered first.
     */
    public void announceNewTasks(final UAMessage msg) {
        this.launcher.awaitAccepted(5000);
        synchronized (this) {
            for (final int appId : this.newTasks) {
                msg.newTask(appId);
            }
            this.newTasks.clear();
        }
    }

    /** Waits for the next child program of vm: it names itself with vm's launch id followed by ".N". */
    private void expectChild(final UAProcess vm) {
        final UAProcess child = new UAProcess(vm.getLaunchId() + "." + (++vm.children), this, vm);
        this.launcher.expect(child);
    }

    void close() {
        for (final UAProcess vm : this.apps.values()) {
            vm.release();
        }
    }

    @Override
    public void onLaunched(final DVMProxy p) {
        this.logger.vm("UA session", p, "DVM launched");
    }

    @Override
    public void onConnected(final DVMProxy p, final int port) {
        this.logger.vm("UA session", p, "DVM connected on port " + port);
        final UAProcess vm = (UAProcess) p;
        if (vm.parent != null) {
            synchronized (this) {
                vm.appId = this.nextAppId++;
                this.apps.put(vm.appId, vm);
                this.newTasks.add(vm.appId);
            }
            expectChild(vm.parent);
        }
        expectChild(vm);
        vm.receive();
    }

    @Override
    public void onReleased(final DVMProxy p) {
        this.logger.vm("UA session", p, "DVM released");
        this.apps.remove(((UAProcess) p).appId, p);
        if (this.apps.isEmpty()) {
            UAProxy.removeSession(this);
        }
    }
}
