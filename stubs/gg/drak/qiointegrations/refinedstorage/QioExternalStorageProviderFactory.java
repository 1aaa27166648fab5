// Stand-in for QIO Integrations' Refined Storage provider factory.
package gg.drak.qiointegrations.refinedstorage;

public class QioExternalStorageProviderFactory {
}
