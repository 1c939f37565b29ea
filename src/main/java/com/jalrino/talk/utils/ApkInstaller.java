/*
 * Hands a downloaded APK to the system installer after checking it locally. installApk confines
 * the file to the app's external Downloads directory. It then requires a non-empty file whose
 * package name and signer set match the running app and whose version code is higher. Only then
 * does it build a content URI (API 24 and later) or a file URI and start an ACTION_VIEW intent. A
 * failed check or any exception shows the same toast and starts nothing.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.jalrino.common.util.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 调起 APK 安装界面。
 */
public final class ApkInstaller {

    private ApkInstaller() {
    }

    /**
     * 调起系统安装界面。
     */
    public static void installApk(Activity context, String absPath) {
        // A finishing activity or an empty path returns silently, with no toast.
        if (context == null || context.isFinishing() || TextUtils.isEmpty(absPath)) {
            return;
        }
        Uri apkUri;
        try {
            File apkFile = new File(absPath);
            // getExternalFilesDir can return null when storage is unavailable, and that fails the
            // check below. Canonical paths resolve ".." and symbolic links before the prefix test.
            // Appending the separator keeps a sibling directory whose name merely begins with the
            // Downloads path from matching.
            File expectedDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // 安装前再次确认 APK 位于应用专属下载目录，且包名、签名与版本校验通过。
            if (expectedDirectory == null
                    || !apkFile.getCanonicalPath().startsWith(
                    expectedDirectory.getCanonicalPath() + File.separator)
                    || !apkFile.isFile() || apkFile.length() <= 0
                    || !matchesInstalledSignature(context, apkFile)) {
                ToastUtils.show("安装包校验失败，请重新下载");
                return;
            }
            // From Android N a file URI can't be passed to another app, so the file is exposed
            // through a FileProvider whose authority is the application package name plus
            // ".fileProvider". If no such provider covers this directory, getUriForFile throws and
            // the catch below reports failure.
            apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".fileProvider",
                    apkFile)
                    : Uri.fromFile(apkFile);
        } catch (Exception exception) {
            ToastUtils.show("安装包校验失败，请重新下载");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Read permission on the URI lets the installer open the FileProvider content, and
        // NEW_TASK starts it in its own task.
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(install);
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtils.show("无法启动安装程序");
        }
    }

    /**
     * Returns true only if all of these hold: the archive parses, declares this app's package
     * name, has at least one signer, has exactly the installed app's set of signers, and carries a
     * strictly greater version code. So reinstalling the same version or a downgrade is refused. A
     * NameNotFoundException from looking up the app's own package propagates to installApk's
     * catch.
     */
    private static boolean matchesInstalledSignature(Activity context, File apkFile)
            throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // GET_SIGNING_CERTIFICATES exists from API 28. Older releases use GET_SIGNATURES, and
        // getSignatures reads the field that matches the flag chosen here.
        int signatureFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES
                : PackageManager.GET_SIGNATURES;
        PackageInfo apkInfo = packageManager.getPackageArchiveInfo(
                apkFile.getAbsolutePath(), signatureFlag);
        PackageInfo installedInfo = packageManager.getPackageInfo(
                context.getPackageName(), signatureFlag);
        Signature[] apkSignatures = apkInfo == null ? null : getSignatures(apkInfo);
        Signature[] installedSignatures = getSignatures(installedInfo);
        return apkInfo != null && context.getPackageName().equals(apkInfo.packageName)
                && apkSignatures != null && apkSignatures.length > 0
                && installedSignatures != null
                && installedSignatures.length == apkSignatures.length
                && new HashSet<>(Arrays.asList(apkSignatures))
                .equals(new HashSet<>(Arrays.asList(installedSignatures)))
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? apkInfo.getLongVersionCode() > installedInfo.getLongVersionCode()
                : apkInfo.versionCode > installedInfo.versionCode);
    }

    @SuppressWarnings("deprecation")
    private static Signature[] getSignatures(PackageInfo packageInfo) {
        // A null signingInfo yields null, which matchesInstalledSignature treats as a failed
        // match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            return signingInfo == null
                    ? null : signingInfo.getApkContentsSigners();
        }
        return packageInfo.signatures;
    }
}
