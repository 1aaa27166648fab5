// Stand-in for Refined Storage's RefinedStorageApi: the registry other mods add their storage providers to.
package com.refinedmods.refinedstorage.common.api;

import java.util.ArrayList;
import java.util.List;

public final class RefinedStorageApi {
    public static final RefinedStorageApi INSTANCE = new RefinedStorageApi();

    private final List<Object> externalStorageProviderFactories = new ArrayList<>();

    public void addExternalStorageProviderFactory(Object factory) {
        externalStorageProviderFactories.add(factory);
    }

    public List<Object> getExternalStorageProviderFactories() {
        return externalStorageProviderFactories;
    }
}
