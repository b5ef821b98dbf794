/*
 * Request typed to DispatcherResult that targets the dispatcher URL from ProjectConfigure, with no
 * path appended by getTypeURL. Its public affiliation field starts at 2 unless a caller changes
 * it.
 */
package com.lanvato.underwear.protocol.http;

import com.lanvato.underwear.build.ProjectConfigure;
import com.lanvato.underwear.model.system.DispatcherResult;
import com.renritor.platform.api.base.IReturnCallback;

public class GetDispatcherRequest extends FunCodeBaseRequest<DispatcherResult> {
    public int affiliation = 2;

    public GetDispatcherRequest(IReturnCallback<DispatcherResult> callBackx) {
        super(callBackx);
    }

    @Override
    protected String getHostUrl() {
        return ProjectConfigure.DISPATHER_URL;
    }

    @Override
    protected String getTypeURL() {
        return "";
    }
}
