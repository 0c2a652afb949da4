#!/usr/bin/perl
# Runs an R script: runRscript.pl <R executable> <script> <auto install: true/false> <working dir> <log file>
# The script reads its input and writes its output in the working directory, and gets the auto
# install flag as its argument. R's output goes to the log file; the exit code is R's.
use strict;
use warnings;

my ($r, $script, $autoInstall, $dir, $log) = @ARGV;
die "usage: runRscript.pl R script autoInstall dir log\n" unless defined $log;
chdir $dir or die "cannot enter $dir: $!\n";
open(STDIN, '<', $script) or die "cannot read $script: $!\n";
open(STDOUT, '>', $log) or die "cannot write $log: $!\n";
open(STDERR, '>&', \*STDOUT) or die "cannot redirect errors: $!\n";
system($r, '--no-save', '--no-restore', '--args', $autoInstall);
exit($? == 0 ? 0 : 1);
