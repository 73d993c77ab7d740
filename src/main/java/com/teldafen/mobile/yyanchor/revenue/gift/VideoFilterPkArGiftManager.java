/*
 * Downloads, unpacks and displays PK AR gift effects on the publisher's video filter. A show or
 * fade call looks up the unpacked directory for a PkArType in mUnZipFileNames. If it is there, one
 * .ofeffect file is picked and handed to the video filter, tagged with the type's name. Otherwise
 * the type's configured zip URL is downloaded into the sticker directory, or an existing zip is
 * reused. The zip is then unpacked on a background thread, an MD5 of the unpacked files is stored
 * in SharedPreferences, and the same public method is called again. lastPkArType and
 * mJoyPkEffectTagSet record what is on screen, so the next long or fade call can remove it first;
 * clearAllArGift resets both.
 */
package com.teldafen.mobile.yyanchor.revenue.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teldafen.mobile.yyanchor.revenue.argift.ArEntity;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.pk.PkScenenConfig;
import com.yy.mobile.pref2.SharedPreferencesUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.yylivekit.anchor.Publisher;
import com.yymobile.core.gift.PkArGiftManager;
import com.yymobile.core.mobilelive.MobileLiveFileUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class VideoFilterPkArGiftManager implements PkArGiftManager {
    private static final String TAG = "PkArGiftManager";
    /**
     * Set once in the static block under the app root directory; every downloaded zip and every
     * unpacked "_res" directory sits directly inside it.
     */
    private static final File stickerPath;

    /**
     * Type to absolute unpacked directory path. A SHOW and FADE pair share one URL, so both keys
     * can end up pointing at the same directory. It is written from the decompress thread.
     */
    private Map<PkArType, String> mUnZipFileNames = new ConcurrentHashMap<>();
    /**
     * Keys are PkArType.toString(), the same string used as the video filter tag; values are the
     * effects currently handed to the filter.
     */
    private Map<String, ArEntity> mJoyPkEffectTagSet;

    /**
     * Type of the effect last put up by the long or fade path. It is NONE again only after
     * clearAllArGift; showARGiftLongTime skips a type equal to it.
     */
    private PkArType lastPkArType = PkArType.NONE;

    private String mBandaidShowUrl1 = "";
    private String mBandaidShowUrl2 = "";
    private String mBandaidShowUrl3 = "";

    private String mMvpUrl100 = "";
    private String mMvpUrl101 = "";
    private String mMvpUrl102 = "";
    private String mMvpUrl103 = "";

    private String crownUrl = "";
    private String chijiUrl = "";
    private String cryUrl = "";
    private String shenyouUrl = "";

    private static final String NOMEDIA = ".nomedia";
    private static final String PREFERENCE_NAME = "PKARGiftManagerPreferences";
    /**
     * The full key is this prefix followed by the absolute unpacked directory path.
     */
    private static final String PREFERENCE_KEY_RES_MD5_PRE_FIX = "res_md5_";
    private SharedPreferences mARGiftManagerPreferences;

    /**
     * Tells decompressFile which public method to call again once unpacking is done: ONCE calls
     * showARGiftOnce, LONG calls showARGiftLongTime and FADE calls hideARGiftFade.
     */
    private enum ShowMode{
        ONCE,
        LONG,
        FADE
    }

    static {
        stickerPath = new File(BasicConfig.getInstance().getRootDir().getAbsolutePath() + File.separator + "pkargiftstickers");
    }

    /**
     * Accepts only non-directory entries ending in ".ofeffect". listFiles applies it to the top
     * level only, so effect files inside subfolders are not counted.
     */
    static class AREffectFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return false;
            }
            String name = pathname.getName();
            return name.endsWith(".ofeffect");
        }
    }

    /**
     * The sticker directory and its .nomedia file are made before anything else. The URLs are read
     * from the config only here, so they stay fixed for the life of this object.
     */
    public VideoFilterPkArGiftManager(@NotNull PkScenenConfig pkScenenConfig) {

        getOrMkDirsStickerPath();
        createArGiftDirFileIfNeed();

        mBandaidShowUrl1 = pkScenenConfig.getUrlBandaid1();
        mBandaidShowUrl2 = pkScenenConfig.getUrlBandaid2();
        mBandaidShowUrl3 = pkScenenConfig.getUrlBandaid3();

        cryUrl = pkScenenConfig.getUrlCry();
        crownUrl = pkScenenConfig.getUrlCrown();
        chijiUrl = pkScenenConfig.getUrlChiji();
        shenyouUrl = pkScenenConfig.getUrlShenyou();

        mMvpUrl100 = pkScenenConfig.getMVPurl_100();
        mMvpUrl101 = pkScenenConfig.getMVPurl_101();
        mMvpUrl102 = pkScenenConfig.getMVPurl_102();
        mMvpUrl103 = pkScenenConfig.getMVPurl_103();

        mJoyPkEffectTagSet = new LinkedHashMap<>();

        mARGiftManagerPreferences = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The mkdirs result is not checked; the same static File is returned whether or not it could
     * be created.
     */
    protected File getOrMkDirsStickerPath() {
        if (!stickerPath.exists()) {
            stickerPath.mkdirs();
        }
        return stickerPath;
    }

    /**
     * Passes the absolute effect file path, the grade and the tag to the video filter.
     */
    protected void showArEffect(String effectTag, ArEntity effectEntry) {
        Publisher.getInstance().getVideoFilter().setJoyPkEffect(effectEntry.getPath().getAbsolutePath(),
                effectEntry.getGrade(), effectTag);
    }

    /**
     * Only the tag is used, so effectEntry may be null, as it is when clearArEffect finds no entry
     * for the tag.
     */
    protected void removeArEffect(String effectTag, ArEntity effectEntry) {
        Publisher.getInstance().getVideoFilter().removeJoyPkEffectWithTag(effectTag);
    }

    /**
     * <p>向貼紙的 资源dir，写一个 .nomedia
     */
    private void createArGiftDirFileIfNeed() {
        // A .nomedia file tells Android media scanners to skip this folder. A creation failure is
        // only logged.
        File file = new File(getOrMkDirsStickerPath(), NOMEDIA);
        MLog.info(TAG, "Face checkPathAndNoMedia path " + file.getAbsolutePath() + " exsit =" + file.exists());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                MLog.info(TAG, "Face checkPathAndNoMedia error  " + e.toString());
            }
        }
    }

    /**
     * Does not clear the previous effect or touch lastPkArType, so this effect is added next to
     * whatever is already shown. It also skips the MD5 check that the long path does.
     */
    public synchronized void showARGiftOnce(PkArType pkArType, int giftId) {
        MLog.info(TAG, "showARGiftOnce");

        String resPath = mUnZipFileNames.get(pkArType);
        if (!TextUtils.isEmpty(resPath)) {
            showPkArGiftOrSticker(resPath, giftId, pkArType);
        } else {
            // 如果没有解压缩，则下载并解压缩之
            downloadARFileAndDCompressIfNeed(pkArType, giftId, ShowMode.ONCE);
        }
    }

    public synchronized void hideARGiftFade(PkArType pkArType, int giftId) {

        MLog.info(TAG, "hideARGiftFade, type:" + pkArType);

        // Runs before the lookup, so the previous effect disappears at once even when the new one
        // still has to be downloaded.
        clearArEffect(lastPkArType);

        String resPath = mUnZipFileNames.get(pkArType);
        if (!TextUtils.isEmpty(resPath)) {
            // Set only when the resource is already unpacked; after a download the callback
            // re-enters this method, and the type is recorded then.
            lastPkArType = pkArType;
            showPkArGiftOrSticker(resPath, giftId, pkArType);
        } else {
            // 如果没有解压缩，则下载并解压缩之
            downloadARFileAndDCompressIfNeed(pkArType, giftId, ShowMode.FADE);
        }
    }

    public synchronized void showARGiftLongTime(PkArType pkArType, int giftId) {

        MLog.info(TAG, "showARGiftLongTime, type:" + pkArType);

        // Repeated calls for the type already up are ignored. For example, a second LONG CROWN
        // returns here until another type or clearAllArGift changes lastPkArType.
        if (lastPkArType.equals(pkArType)) {
            return;
        }

        clearArEffect(lastPkArType);
        // Checks the cached directory against its stored MD5. On a mismatch the directory and its
        // map entry are removed, so the lookup below falls through to a download.
        removeInaccuracyStickerFileCache(pkArType, mUnZipFileNames.get(pkArType));

        String resPath = mUnZipFileNames.get(pkArType);
        if (!TextUtils.isEmpty(resPath)) {
            showPkArGiftOrSticker(resPath, giftId, pkArType);
            // Set only after showing. In the download branch it keeps the old value, which was
            // already cleared above, so the re-entrant call from decompressFile is not skipped.
            lastPkArType = pkArType;
        } else {
            // 如果没有解压缩，则下载并解压缩之
            downloadARFileAndDCompressIfNeed(pkArType, giftId, ShowMode.LONG);
        }
    }

    /**
     * 删除md5校验不通过的缓存
     */
    private void removeInaccuracyStickerFileCache(PkArType pkArType, String unzipResourcePath){
        // Nothing is cached for this type, so there is nothing to check.
        if(pkArType == null || TextUtils.isEmpty(unzipResourcePath)){
            return;
        }
        String sharePrefResourceMd5 = getPreferenceResourceMd5(unzipResourcePath);
        String cacheResourceMd5 = cacheMd5(unzipResourcePath);
        // An empty stored MD5 also counts as a mismatch, for example when the unpacked directory
        // was empty at unpack time and "" was stored.
        if(TextUtils.isEmpty(sharePrefResourceMd5) || !sharePrefResourceMd5.equals(cacheResourceMd5)){
            // 删除资源文件
            FileUtil.delete(unzipResourcePath);
            // 删除map缓存
            mUnZipFileNames.remove(pkArType);
        }
    }

    /**
     * Removes every tagged effect from the filter, empties the map and resets lastPkArType so that
     * the next long call is not skipped.
     */
    public synchronized void clearAllArGift() {
        MLog.info(TAG, "clearAllArGift");
        for (Map.Entry<String, ArEntity> entry : mJoyPkEffectTagSet.entrySet()) {
            removeArEffect(entry.getKey(), entry.getValue());
        }
        mJoyPkEffectTagSet.clear();
        lastPkArType = PkArType.NONE;
    }

    public synchronized void clearArEffect(PkArType pkArType){
        if (mJoyPkEffectTagSet == null)
            return;

        MLog.info(TAG, "clearArEffect");
        // A filter removal is requested even when no entry exists for the tag, for example for
        // NONE.
        String effectTag = pkArType.toString();
        ArEntity effectEntry = mJoyPkEffectTagSet.remove(effectTag);
        removeArEffect(effectTag, effectEntry);
    }

    /**
     * Callers pass giftId as grade. The number of .ofeffect files in the directory decides which
     * file is shown, if any.
     */
    private void showPkArGiftOrSticker(String unzipedFileDirName, int grade, PkArType pkArType){

        MLog.info(TAG, "showPkArGiftOrSticker, type:" + pkArType);

        File resourcePath = null;
        ArrayList<String> aREffectNameList = getAREffectName(unzipedFileDirName);
        File res = new File(unzipedFileDirName);

        // Zero effect files or more than two show nothing.
        if (0 == aREffectNameList.size()) {
            MLog.info(TAG, unzipedFileDirName + " ,there is no .ofeffect exist!");
        } else if (1 == aREffectNameList.size()) {
            MLog.info(TAG, unzipedFileDirName + " ,this is VR_GIFT dir");
            // With exactly one effect file, whatever name was listed is used.
            resourcePath = aREffectNameList.get(0) == null ? null : new File(res, aREffectNameList.get(0));
        } else if (2 == aREffectNameList.size()) {

            MLog.info(TAG, unzipedFileDirName + " ,this is vr STICKER dir");
            // there are TWO effects in this zip, use specific one as below CASES

            if(pkArType.equals(PkArType.BANDAID_FADE_1) ||
                    pkArType.equals(PkArType.BANDAID_FADE_2) ||
                    pkArType.equals(PkArType.BANDAID_FADE_3) ||
                    pkArType.equals(PkArType.MVP_FADE_0) ||
                    pkArType.equals(PkArType.MVP_FADE_1) ||
                    pkArType.equals(PkArType.MVP_FADE_2) ||
                    pkArType.equals(PkArType.MVP_FADE_3) ||
                    pkArType.equals(PkArType.CHIJI_FADE)) {
                // Fade variants use effect2.ofeffect and show variants use effect1.ofeffect, by
                // fixed name rather than the listed names. Any other type with two files, such as
                // CROWN, CRY or SHENYOU, leaves resourcePath null and shows nothing.
                resourcePath = aREffectNameList.get(0) == null ? null : new File(res, "effect2.ofeffect");
            }else if(pkArType.equals(PkArType.BANDAID_SHOW_1) ||
                    pkArType.equals(PkArType.BANDAID_SHOW_2) ||
                    pkArType.equals(PkArType.BANDAID_SHOW_3) ||
                    pkArType.equals(PkArType.MVP_SHOW_0) ||
                    pkArType.equals(PkArType.MVP_SHOW_1) ||
                    pkArType.equals(PkArType.MVP_SHOW_2) ||
                    pkArType.equals(PkArType.MVP_SHOW_3) ||
                    pkArType.equals(PkArType.CHIJI_SHOW)) {
                resourcePath = aREffectNameList.get(0) == null ? null : new File(res, "effect1.ofeffect");
            }
        }

        // Only a chosen file is recorded and shown; put replaces an earlier entry with the same
        // tag.
        if (null != resourcePath) {
            ArEntity effectEntry = new ArEntity(resourcePath, res, grade);
            mJoyPkEffectTagSet.put(pkArType.toString(), effectEntry);
            showArEffect(pkArType.toString(), effectEntry);
        }
    }


    /**
     * 在线下载AR贴纸
     * @param showMode  ONCE 显示贴纸， LONG 长期显示， FADE 隐藏
     */
    private void downloadARFileAndDCompressIfNeed(final PkArType pkArType, final int giftId, final ShowMode showMode) {

        // Maps the type to its configured URL. Any type not listed, such as NONE, returns with
        // nothing downloaded.
        MLog.info(TAG, "downloadARFileAndDCompressIfNeed, type:" + pkArType);

        String url = "";
        switch (pkArType) {

            case BANDAID_SHOW_1:
            case BANDAID_FADE_1:
                url = mBandaidShowUrl1;
                break;

            case BANDAID_SHOW_2:
            case BANDAID_FADE_2:
                url = mBandaidShowUrl2;
                break;

            case BANDAID_SHOW_3:
            case BANDAID_FADE_3:
                url = mBandaidShowUrl3;
                break;

            case MVP_SHOW_0:
            case MVP_FADE_0:
                url = mMvpUrl100;
                break;
            case MVP_SHOW_1:
            case MVP_FADE_1:
                url = mMvpUrl101;
                break;
            case MVP_SHOW_2:
            case MVP_FADE_2:
                url = mMvpUrl102;
                break;
            case MVP_SHOW_3:
            case MVP_FADE_3:
                url = mMvpUrl103;
                break;

            case CROWN:
                url = crownUrl;
                break;

            case CHIJI_SHOW:
            case CHIJI_FADE:
                url = chijiUrl;
                break;

            case CRY:
                url = cryUrl;
                break;

            case SHENYOU:
                url = shenyouUrl;
                break;

            default:
                return;
        }

        MLog.info(TAG, "downloadpkarFile " + url + " type " + pkArType);

        final String filePathFromUrl = getZipFileNameByUrl(url);
        if(filePathFromUrl.equals("")){
            MLog.info(TAG, "get filepath from url failed, stop download!!!");
            return;
        }
        File file = new File(getOrMkDirsStickerPath(), filePathFromUrl);

        final String filePath = file.getAbsolutePath();
        // An existing zip is reused without downloading and passed with redownloadIfFail true, so
        // a failing cached zip is deleted and fetched once more. A freshly downloaded zip passes
        // false, so a failure does not loop.
        if (!file.exists()) {

            MLog.info(TAG, "download zip file path:" + filePath);
            RequestManager.instance().submitDownloadRequest(url,
                    filePath, new ResponseListener<String>() {
                        @Override
                        public void onResponse(String pathFile) {
                            MLog.info(TAG, "download success: " + pathFile);

                            // Unzips from the path chosen here, not from pathFile.
                            decompressStickInfo(filePath, pkArType, giftId, showMode, false);
                        }
                    }, new ResponseErrorListener() {
                        @Override
                        public void onErrorResponse(RequestError error) {
                            // Download errors are only logged; there is no retry and no effect is
                            // shown.
                            MLog.error(TAG, "download error");
                        }
                    }, new ProgressListener() {
                        @Override
                        public void onProgress(ProgressInfo progressInfo) {

                        }
                    },
                    false, false);
        } else {

            MLog.info(TAG, "file excist ,unzip file path:" + filePath);
            decompressStickInfo(filePath, pkArType, giftId, showMode, true);
        }
    }

    @SuppressLint("CheckResult")
    private void decompressStickInfo(final String zipFilePath, final PkArType pkArType, final int grade, final ShowMode showMode, final boolean redownloadIfFail) {
        final AtomicBoolean isDecompressed = new AtomicBoolean(false);
        // decompressFile runs on a new thread under a 10-second timeout. Errors are turned into
        // the fallback below, so the final error consumer only sees errors raised inside that
        // fallback.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                decompressFile(zipFilePath, pkArType, grade, showMode);
                MLog.info(TAG, "decompressStickInfo end decompress");
                isDecompressed.set(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .onErrorResumeNext(new Function<Throwable, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final Throwable throwable) throws Exception {
                        return Completable.create(new CompletableOnSubscribe() {
                            @Override
                            public void subscribe(CompletableEmitter emitter) throws Exception {
                                MLog.error(TAG, "redownload: ", throwable);
                                // Only a cached zip that fails is deleted and downloaded again. A timed-out
                                // unzip still runs and shows the effect when it is done.
                                if (redownloadIfFail && !(throwable instanceof TimeoutException)) {
                                    new File(zipFilePath).delete();
                                    // The zip was just deleted, so this re-entry takes the
                                    // download path, which passes redownloadIfFail false.
                                    downloadARFileAndDCompressIfNeed(pkArType, grade, showMode);
                                }
                                emitter.onComplete();
                            }
                        });
                    }
                })
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        MLog.info(TAG, "decompressStickInfo success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.error(TAG, "decompressStickInfo error:" + throwable.getMessage());
                    }
                });
    }

    private void decompressFile(String zipFilePath, final PkArType pkArType, final int grade, final ShowMode showMode) throws IOException {

        MLog.info(TAG, "decompressFile");

        // Strips the directory and ".zip" and appends "_res", e.g. ".../pkargiftstickers/gift.zip"
        // becomes ".../pkargiftstickers/gift_res".
        String zipResourceName = decompressGetZipFileNameByUrl(zipFilePath);
        String unzipResourcePath = getUnzipResourceDirPath(zipResourceName);

        File zipFile = new File(zipFilePath);
        if (zipFile.exists()) {
            FileUtil.unzip(zipFile, unzipResourcePath, "");
            // The map entry is stored before the re-entrant show call below, which must find it
            // instead of starting another download.
            mUnZipFileNames.put(pkArType, unzipResourcePath);

            // 对资源文件可md5计算，并缓存刷新在sharedpreferences，以做检验
            String cacheMd5 = cacheMd5(unzipResourcePath);
            // This stored value is what removeInaccuracyStickerFileCache compares against on later
            // long calls.
            setPreferenceResourceMd5(unzipResourcePath, cacheMd5);
            MLog.info(TAG, "decompress done. md5=" + cacheMd5);

            // These calls run on the background decompress thread, not on the caller's thread, so
            // the show and clear methods are synchronized.
            if(showMode.equals(ShowMode.ONCE)){
                // Re-entering the public method now finds the unpacked directory, so it shows the
                // effect instead of downloading again.
                showARGiftOnce(pkArType, grade);
            }else if(showMode.equals(ShowMode.LONG)){
                showARGiftLongTime(pkArType, grade);
            }else if(showMode.equals(ShowMode.FADE)){
                hideARGiftFade(pkArType, grade);
            }

            MLog.info(TAG, "ar pk gift decompress success");
        } else {
            // Thrown so that the error fallback in decompressStickInfo runs.
            throw new RuntimeException("zip file not exist");
        }
    }

    /**
     * 获取解压后resource路径  (zip文件名_res)
     * @param zipFileName  zip文件名
     */
    private String getUnzipResourceDirPath(String zipFileName){
        File file = new File(getOrMkDirsStickerPath(), zipFileName + "_res");
        return file.getAbsolutePath();
    }

    private ArrayList<String> getAREffectName(final String unzipFileDirName) {

        ArrayList<String> arEffectFileNames = new ArrayList<>();
        // listFiles returns null for a missing directory, which gives an empty list and so no
        // effect shown.
        File[] arEffectFiles = new File(unzipFileDirName).listFiles(new AREffectFilter());
        if (arEffectFiles != null) {
            for (File f : arEffectFiles) {
                arEffectFileNames.add(f.getName());
            }
        }

        return arEffectFileNames;
    }

    private String getZipFileNameByUrl(final String url){

        // With no '/', lastIndexOf gives -1, so the whole URL is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private String decompressGetZipFileNameByUrl(final String zipFilePath){

        String path = zipFilePath.substring(zipFilePath.lastIndexOf("/") + 1);
        if(path.endsWith(".zip")){
            MLog.info(TAG, "getZipFileNameByUrl: need to evit zip suffix");
            // replace removes every ".zip" in the name, not only the suffix: "a.zip.b.zip" becomes
            // "a.b".
            path = path.replace(".zip", "");
        }
        return path;
    }

    //region 资源文件MD5计算

    /**
     * 缓存文件md5
     * @param unzipResourcePath 解压后的资源文件夹
     */
    private String cacheMd5(String unzipResourcePath){
        // Lists only top-level entries of the unpacked directory. A missing or empty directory
        // yields "", which the cache check treats as a mismatch.
        File[] resourceFiles = new File(unzipResourcePath).listFiles();
        if(FP.empty(resourceFiles)){
            return "";
        }
        return MobileLiveFileUtil.filesMd5(resourceFiles);
    }

    private String getPreferenceResourceMd5Key(String unzipResourcePath){
        if(TextUtils.isEmpty(unzipResourcePath)) return "";
        // The key embeds the absolute path, so each unpacked directory has its own MD5 entry.
        return PREFERENCE_KEY_RES_MD5_PRE_FIX + unzipResourcePath;
    }

    private String getPreferenceResourceMd5(String unzipResourcePath){
        if(TextUtils.isEmpty(unzipResourcePath)) return "";
        return mARGiftManagerPreferences.getString(getPreferenceResourceMd5Key(unzipResourcePath), "");
    }

    private void setPreferenceResourceMd5(String unzipResourcePath, String md5){
        if(TextUtils.isEmpty(unzipResourcePath)) return;
        // apply writes to disk in the background, but the new value is visible to getString at
        // once.
        mARGiftManagerPreferences.edit().putString(getPreferenceResourceMd5Key(unzipResourcePath), md5).apply();
    }
    //endregion
}
