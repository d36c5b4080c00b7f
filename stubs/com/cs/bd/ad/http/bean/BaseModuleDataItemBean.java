/*
 * Stand-in for the cs ad SDK's ad position record, which no registry serves.
 */
package com.cs.bd.ad.http.bean;

public class BaseModuleDataItemBean {
}
