package com.torberex.gma.client.cache;

import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.IOException;
import java.io.InputStream;

/** Cache of resources transferred by the DVM (the application's files, the DVM's UR runtime files). */
public class FglResourcesCacheManager extends AbstractCacheManager {

    public FglResourcesCacheManager(String cacheFolderPath) {
        super(cacheFolderPath);
    }

    @Override
    protected InputStream fetchResource(AbstractDvmConnection connection, String name) throws IOException {
        return connection.askForResource(name);
    }
}
