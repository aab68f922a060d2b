// Stand-in for ByteDance's AppLog callback type com.bytedance.applog.oneid.IDBindCallback, which
// is not served from any package registry. Only the type is needed: nothing calls it.
package com.bytedance.applog.oneid;

public interface IDBindCallback {
}
