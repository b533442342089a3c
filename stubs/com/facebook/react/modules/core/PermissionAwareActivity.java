// Stand-in for React Native's PermissionAwareActivity (the host; see README).
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
