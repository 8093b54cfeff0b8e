/*
 * Empty subclass of the SDK's common service, adding no behaviour.
 */
package com.privirix.qcsdk.abroad.jpush;

import com.engagelab.privates.common.component.MTCommonService;

public class QCSDKJCommonService extends MTCommonService {
}
