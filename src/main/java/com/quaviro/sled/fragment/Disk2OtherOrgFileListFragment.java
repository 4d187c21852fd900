/*
 * Reuses the organization file list unchanged; Disk2OrgFileListFragment opens it and sets its
 * organization through setModel.
 */
package com.quaviro.sled.fragment;

public class Disk2OtherOrgFileListFragment extends Disk2OrgFileListFragment {
}
