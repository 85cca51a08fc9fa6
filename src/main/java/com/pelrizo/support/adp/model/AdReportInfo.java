/*
 * Mutable bean holding the string values of one ad report event. These cover the delivery
 * platform, site set, ad key and display details, the advertised app's name, bundle, version and
 * developer, the report action, device ID and time. The constructor fills every field at once.
 * Each field also has a plain getter and setter, so values can still change after creation.
 */
package com.pelrizo.support.adp.model;

/**
 * 上报info
 */
public class AdReportInfo {
    private String source; //投放平台
    private String siteSet;
    private String adKey; //广告key值
    private String descAd;
    private String adDisplayType;
    private String type;
    private String material;
    private String reportAction; //上报action
    private String uuid; //设备ID
    private String bundle; //包名
    private String h5Local;
    private String downloadUrl;
    private String scheme;
    private String adAppName; //广告应用名称
    private String adAppVersion; //广告应用版本号
    private String adAppCompany; //广告应用开发者
    private String adAppBundle;//广告应用包名
    /**
     * Unlike the other fields, time is public, so it can be read or written directly as well as
     * through getTime and setTime.
     */
    public String time;//打点时间

    /**
     * The eighteen String parameters are matched by position, so a swapped pair still compiles.
     * Their order differs from the field declarations: adKey comes first, then source; adAppBundle
     * comes before adAppVersion and adAppCompany; uuid and time come last. No argument is checked,
     * so nulls are stored as given.
     */
    public AdReportInfo(String adKey, String source, String siteSet, String reportAction, String type, String bundle, String adDisplayType, String descAd, String material, String scheme, String downloadUrl, String h5Local, String adAppName, String adAppBundle, String adAppVersion, String adAppCompany, String uuid, String time) {
        this.adKey = adKey;
        this.source = source;
        this.siteSet = siteSet;
        this.reportAction = reportAction;
        this.type = type;
        this.bundle = bundle;
        this.adDisplayType = adDisplayType;
        this.descAd = descAd;
        this.material = material;
        this.scheme = scheme;
        this.downloadUrl = downloadUrl;
        this.h5Local = h5Local;
        this.adAppName = adAppName;
        this.adAppBundle = adAppBundle;
        this.adAppVersion = adAppVersion;
        this.adAppCompany = adAppCompany;
        this.uuid = uuid;
        this.time = time;
    }

    /**
     * Getters return the stored reference unchanged, so a field set to null by the constructor or
     * a setter reads back as null.
     */
    public String getAdAppBundle() {
        return adAppBundle;
    }

    public String getAdAppCompany() {
        return adAppCompany;
    }

    public String getAdAppName() {
        return adAppName;
    }

    public String getAdAppVersion() {
        return adAppVersion;
    }

    public String getAdDisplayType() {
        return adDisplayType;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getBundle() {
        return bundle;
    }

    public String getDescAd() {
        return descAd;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getH5Local() {
        return h5Local;
    }

    public String getMaterial() {
        return material;
    }

    public String getReportAction() {
        return reportAction;
    }

    public String getScheme() {
        return scheme;
    }

    public String getSiteSet() {
        return siteSet;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters overwrite one field without checks, so null or empty strings are accepted and kept.
     */
    public void setAdAppBundle(String adAppBundle) {
        this.adAppBundle = adAppBundle;
    }

    public void setAdAppCompany(String adAppCompany) {
        this.adAppCompany = adAppCompany;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = adAppName;
    }

    public void setAdAppVersion(String adAppVersion) {
        this.adAppVersion = adAppVersion;
    }

    public void setAdDisplayType(String adDisplayType) {
        this.adDisplayType = adDisplayType;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setDescAd(String descAd) {
        this.descAd = descAd;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setH5Local(String h5Local) {
        this.h5Local = h5Local;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public void setReportAction(String reportAction) {
        this.reportAction = reportAction;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setSiteSet(String siteSet) {
        this.siteSet = siteSet;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
