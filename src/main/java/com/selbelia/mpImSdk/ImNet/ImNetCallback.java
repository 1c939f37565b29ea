package com.selbelia.mpImSdk.ImNet;

import com.selbelia.mpImSdk.ImNet.entity.BaseResponseVo;

import retrofit2.Call;

/**
 * Outcome of an ImRequestManager call: onSuccess when the decrypted reply has code 200, onError
 * with the reply for any other code, onFailure when no usable reply arrived (network error, HTTP
 * error status, undecryptable body).
 */
public interface ImNetCallback<T> {
    void onSuccess(Call<T> call, BaseResponseVo response);

    void onError(Call<T> call, BaseResponseVo response);

    void onFailure(Call<?> call, Throwable t);
}
