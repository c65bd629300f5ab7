/*
 * Plain mutable record of one request's fields, with no validation or behavior.
 */
package com.brivolor.packages.zendesk;

public class ZendeskRequestInfo {
    public String id;
    public String status;
    public String subject;
    public String description;
    public String type;
    public int commentCount;
    public long requestedId;
    /**
     * All three timestamps are doubles, so the code that fills them sets their unit.
     */
    public double createdAt;
    public double updatedAt;
    public double publicUpdatedAt;
}
