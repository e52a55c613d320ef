package com.zenrivio.anytrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 *
 *     动态搜索接口
 * @param <T>  搜索条件
 * @param <R> 搜索结果项
 * @param <M> 搜索详情条件
 * @param <N> 搜索详情结果
 */
public interface ISearch<T,R,M,N> {
        /**
         * 动态搜索
         */
        public void search(T selectKey,IConsumer<R> call);

        /**
         * 搜索详情
         */
         public void searchDetail(M selectKey, IConsumer<N> call);
}
