/*
 * A plain mutable holder: values go in through setters and come out through getters with no
 * checks. A setter given null therefore stores null despite the empty defaults.
 */
package model;

/**
 * One scanned or created code as stored in the HISTORY table. country holds the district code
 * from EANLIST (such as "CN") and countryName its display name. Strings start empty because
 * callers call equals and length on what they read back.
 */
public class CodeData {
    /**
     * sessionId, scan and star start at 0 until they are set.
     */
    private int sessionId;
    private String codeType = "";
    private String country = "";
    private String countryName = "";
    private String content = "";
    private String description = "";
    private String remark = "";
    private String createType = "";
    private String createDate = "";
    private int scan;
    private int star;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * There is no matching setter, so getRemark returns the empty initial value.
     */
    public String getRemark() {
        return remark;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getScan() {
        return scan;
    }

    public void setScan(int scan) {
        this.scan = scan;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }
}
