/*
 * Holds the top-level JSON response that MainActivity's GetJSON parses with Gson: a title, an icon
 * string, a clearCachedImage string and the list of issues. Gson creates instances through the
 * no-argument constructor and fills fields whose names match the JSON keys. MainActivity reads
 * only the issues list, and a response without an issues key leaves it null.
 */
package com.elradex.adlmagazine;

import java.util.List;

public class ResponseModel {
    private String magazinetitle;
    private String icon;
    private String clearCachedImage;
    private List<MagazineModel> issues;

    public ResponseModel(){}

    public ResponseModel(String magazinetitle, String icon, String clearCachedImage, List<MagazineModel> issues) {
        this.magazinetitle = magazinetitle;
        this.icon = icon;
        this.clearCachedImage = clearCachedImage;
        this.issues = issues;
    }

    public String getMagazinetitle() {
        return magazinetitle;
    }

    public void setMagazinetitle(String magazinetitle) {
        this.magazinetitle = magazinetitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getClearCachedImage() {
        return clearCachedImage;
    }

    public void setClearCachedImage(String clearCachedImage) {
        this.clearCachedImage = clearCachedImage;
    }

    public List<MagazineModel> getIssues() {
        return issues;
    }

    public void setIssues(List<MagazineModel> issues) {
        this.issues = issues;
    }
}
