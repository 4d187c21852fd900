// Stand-in for the KingGrid seal licence library's obfuscated interface k (the seal authorizer's type).
package com.almetix.commonrequestauthority;

public interface k {
}
