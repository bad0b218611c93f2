package com.nd.android.u.ims.service;

/**
 * 消息接收服务，由登录、重连和模块接口(20063)启动
 */
public class ReceiveMessageService extends ReceiveMessageServiceBase {
}
