package com.talbeza.bookreader;

/** The key under which OcfContentProvider serves one open book: "content://<pkg>.ocf/<id>/". */
public final class ProviderToken {
    public final String key;

    public ProviderToken(String packageName, int id) {
        this.key = OcfContentProvider.getUriPrefix(packageName) + id + "/";
    }
}
