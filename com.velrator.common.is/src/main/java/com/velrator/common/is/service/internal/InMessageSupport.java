/*
 * Carries the two collaborators passed to each input message handler's handleMessage call; both
 * are set once in the package-private constructor and exposed read-only through the interface
 * getters.
 */
package com.velrator.common.is.service.internal;

import com.velrator.common.is.service.IServer;

/**
 * <pre>
 * 入力メッセージクラスhandleMessage()メソッドに引き渡すオブジェクトを格納するためのクラスです。
 * </pre>
 *
 */
public class InMessageSupport implements IInMessageSupport {

    private IServer dsfServer = null;       /**<DSF-Debugger Server */
    private IISMNotify iISMNotify = null;   /**<ISMNotify */

    /**
     * コンストラクタ。
     *
     * @param iISMNotify    ISMNotify
     * @param dsfServer     DSF-Debugger Server サービスインスタンス
     */
    InMessageSupport(IISMNotify iISMNotify, IServer dsfServer) {
        // Neither argument is checked, so the getters return exactly what was passed, null
        // included.
        this.dsfServer = dsfServer;
        this.iISMNotify = iISMNotify;
    }

    @Override
    public IServer getDsfServer() {
        return dsfServer;
    }

    @Override
    public IISMNotify getiISMNotify() {
        return iISMNotify;
    }
}
